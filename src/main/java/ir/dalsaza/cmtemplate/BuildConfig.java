package ir.dalsaza.cmtemplate;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
