package com.syvivo.zhihuiyuan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
