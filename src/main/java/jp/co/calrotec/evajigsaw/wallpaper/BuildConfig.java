package jp.co.calrotec.evajigsaw.wallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
