package com.game.ys;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
