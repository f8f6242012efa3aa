/*
 * Public abstract class that declares no members of its own.
 */
package app.notification;

public abstract class NotificationSupport {}
