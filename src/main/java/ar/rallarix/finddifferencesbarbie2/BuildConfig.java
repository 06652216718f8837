package ar.rallarix.finddifferencesbarbie2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
