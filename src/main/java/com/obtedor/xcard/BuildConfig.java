package com.obtedor.xcard;

public final class BuildConfig {
 public final static boolean DEBUG = false;
}
