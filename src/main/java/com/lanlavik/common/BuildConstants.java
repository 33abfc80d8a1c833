/*
 * Holds a single base URI string constant for shared use.
 */
package com.lanlavik.common;

public class BuildConstants {
  public static final String URI_BASE = "http://www.heartapp.example";
}
