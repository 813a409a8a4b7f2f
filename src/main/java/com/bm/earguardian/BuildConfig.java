package com.bm.earguardian;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
