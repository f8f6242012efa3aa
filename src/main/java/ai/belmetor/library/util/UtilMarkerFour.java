package ai.belmetor.library.util;

public abstract class UtilMarkerFour {}
