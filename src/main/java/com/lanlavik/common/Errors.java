/*
 * String codes naming auth failures, namely I/O errors, user cancellation and authenticator
 * exceptions, kept as plain constants for comparison.
 */
package com.lanlavik.common;

/**
 * Define common errors in Auth process
 */
public class Errors {

  public static final String AUTH_IO_EXCEPTION = "AUTH_IO_EXCEPTION";
  public static final String AUTH_USER_CANCELLED = "AUTH_USER_CANCELLED";
  public static final String AUTH_AUTHENTICATOR_EXCEPTION = "AUTH_AUTHENTICATOR_EXCEPTION";
}
