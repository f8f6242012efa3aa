package ai.belmetor.library.util;

/**
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
public abstract class UtilMarkerOne {}
