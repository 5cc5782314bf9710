package com.obletix.ciapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
}
