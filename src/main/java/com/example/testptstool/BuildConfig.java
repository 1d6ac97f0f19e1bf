package com.example.testptstool;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
