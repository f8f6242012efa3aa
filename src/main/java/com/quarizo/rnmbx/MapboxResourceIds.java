/*
 * Holds three resource ids in public static fields that are not final, so any code can reassign
 * them.
 */
package com.quarizo.rnmbx;

/** Android resource ids. */
public abstract class MapboxResourceIds {
  public static int firstResourceId = 2131231021;
  public static int secondResourceId = 2131231022;
  public static int thirdResourceId = 2131231496;
}
