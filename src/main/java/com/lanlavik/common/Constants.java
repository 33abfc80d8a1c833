/*
 * Shared string keys and paths: preference keys built on the KEY_ prefix, and slash-delimited
 * message URI paths.
 */
package com.lanlavik.common;

public class Constants {
  public static final String KEY_PREFIX = "KEY_";
  public static final String CLIENT_ID = "CLIENT_ID";
  public static final String TIMESTAMP = "TIMESTAMP";

  /**
   * These resolve to KEY_USER_NAME, KEY_USER_ID and KEY_COOKIE; AccountUtil reads values stored
   * under two of them, so changing the prefix orphans stored values.
   */
  public static final String KEY_USER_NAME = KEY_PREFIX + "USER_NAME";
  public static final String KEY_USER_ID = KEY_PREFIX + "USER_ID";
  public static final String KEY_COOKIE = KEY_PREFIX + "COOKIE";

  public static final String REPORT_HEART_RATE_IMMEDIATELY = "REPORT_HEART_RATE_IMMEDIATELY";

  public static final String PING_URI = "/ping/";

  public static final String START_RECORDING_URI = "/start-recording/";

  public static final String PING_BACK_URI = "/pingback/";

  public static final String HEART_RATE_URI = "/heartrate/";
  public static final String OPEN_MOBILE_ACTIVITY_URI = "/openmobile/";
}
