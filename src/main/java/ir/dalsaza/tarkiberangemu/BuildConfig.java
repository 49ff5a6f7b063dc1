package ir.dalsaza.tarkiberangemu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
