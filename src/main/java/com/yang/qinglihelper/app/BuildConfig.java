package com.yang.qinglihelper.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
