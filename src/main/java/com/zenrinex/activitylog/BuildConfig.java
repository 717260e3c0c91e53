package com.zenrinex.activitylog;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
