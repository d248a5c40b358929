package com.solvazo.monobuilding.survivalcraft2020;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
