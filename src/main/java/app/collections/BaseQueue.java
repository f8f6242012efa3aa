/*
 * Public abstract base that adds no members to QueueSupport.
 */
package app.collections;

public abstract class BaseQueue extends QueueSupport {
}
