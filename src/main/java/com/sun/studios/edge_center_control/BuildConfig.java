package com.sun.studios.edge_center_control;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
