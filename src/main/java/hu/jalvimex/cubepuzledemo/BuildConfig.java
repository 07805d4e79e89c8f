package hu.jalvimex.cubepuzledemo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
