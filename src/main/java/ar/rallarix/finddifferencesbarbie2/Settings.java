/*
 * Keeps the sound and music switches, the level to resume, and the Tapjoy coin balance and
 * currency name in one private preferences file, each under its own string key. Every getter opens
 * the file through getPreferences and falls back to a default when the key was never written:
 * sound and music on, level 1, zero points. Setters commit synchronously, so the value is on disk
 * before the call returns and a getter called right after sees it.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player settings and progress, kept in the app's SharedPreferences.
 */
public class Settings {
	private static final String PREFERENCES = "settings";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean getSound(Context context) {
		return getPreferences(context).getBoolean("sound", true);
	}

	public static void setSound(Context context, boolean sound) {
		getPreferences(context).edit().putBoolean("sound", sound).commit();
	}

	public static boolean getMusic(Context context) {
		return getPreferences(context).getBoolean("music", true);
	}

	public static void setMusic(Context context, boolean music) {
		getPreferences(context).edit().putBoolean("music", music).commit();
	}

	public static int getResumeLevel(Context context) {
		return getPreferences(context).getInt("resumeLevel", 1);
	}

	public static void setResumeLevel(Context context, int level) {
		getPreferences(context).edit().putInt("resumeLevel", level).commit();
	}

	public static int getTapjoyPoints(Context context) {
		return getPreferences(context).getInt("tapjoyPoints", 0);
	}

	public static void setTapjoyPoints(Context context, int points) {
		getPreferences(context).edit().putInt("tapjoyPoints", points).commit();
	}

	public static void setTapjoyCurrency(Context context, String currency) {
		getPreferences(context).edit().putString("tapjoyCurrency", currency).commit();
	}
}
