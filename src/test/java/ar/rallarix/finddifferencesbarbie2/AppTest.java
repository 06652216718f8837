package ar.rallarix.finddifferencesbarbie2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tapjoy.TapjoyAwardPointsNotifier;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Runs the app as Android would: the launcher from the manifest, screens opened by the intents
 * the app sends, results handed back to the screen that asked for them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	/** For the test's own Tapjoy calls, whose answers no screen waits for. */
	static final TapjoyAwardPointsNotifier IGNORE = new TapjoyAwardPointsNotifier() {
		public void getAwardPointsResponse(String currencyName, int pointTotal) {
		}

		public void getAwardPointsResponseFailed(String error) {
		}
	};

	/** A new process: the app's static state starts as Android would leave it. */
	@Before
	public void newProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		setStatic(FindDifferencesActivity.class, "loading", true);
		setStatic(FindDifferencesActivity.class, "showAirpush", false);
		FindDifferencesActivity.musicStreamId = -1;
		setStatic(SoundManager.class, "instance", null);
		setStatic(MillenialMediaManager.class, "adView", null);
		ShadowLog.clear();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static Object get(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** A cancelled Timer refuses a new task; a running one takes it, for a minute from now. */
	static boolean cancelled(Object timer) {
		try {
			((Timer) timer).schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ShadowSoundPool sounds() {
		return shadowOf(SoundManager.getInstance(app).soundPool);
	}

	/** The launcher activity, started from the manifest; loading runs out when skipLoading. */
	@SuppressWarnings("unchecked")
	ActivityController<FindDifferencesActivity> startApp(boolean skipLoading) throws Exception {
		if (skipLoading)
			setStatic(FindDifferencesActivity.class, "loading", false);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<FindDifferencesActivity> launcher = (Class<FindDifferencesActivity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<FindDifferencesActivity> menu = Robolectric.buildActivity(launcher, launch).setup();
		menu.windowFocusChanged(true);
		idle();
		return menu;
	}

	/** Opens the screen that the given one asked for, pausing it as Android does. */
	<T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause();
		ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
		to.windowFocusChanged(true);
		idle();
		return to;
	}

	/** Hands the finished screen's result back to the one that started it. */
	void backTo(ActivityController<?> to, ActivityController<?> from) {
		ShadowActivity finished = shadowOf(from.get());
		from.pause();
		shadowOf(to.get()).receiveResult(from.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
		to.resume();
		idle();
	}

	/** Opens the game the screen started, its images drawn as Android would draw them. */
	ActivityController<FindDifferencesGameActivity> openGame(ActivityController<?> from) {
		ActivityController<FindDifferencesGameActivity> game = open(from, FindDifferencesGameActivity.class);
		draw(game.get().findViewById(R.id.gameImage1));
		draw(game.get().findViewById(R.id.gameImage2));
		return game;
	}

	/** Draws a game image where Android would, which loads its differences bitmap. */
	static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The centres of the level's differences as the view sees them, scanned from its image. */
	static java.util.List<int[]> differences(View view, int imageDifferences) {
		Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(view.getResources(), imageDifferences),
				view.getWidth(), view.getHeight(), true);
		java.util.List<int[]> spots = new java.util.ArrayList<int[]>();
		for (int y = 0; y < scaled.getHeight(); y++)
			for (int x = 0; x < scaled.getWidth(); x++)
				if (scaled.getPixel(x, y) >>> 24 == 0xFF && !near(spots, x, y))
					spots.add(new int[] { x + 6, y + 6 });
		return spots;
	}

	private static boolean near(java.util.List<int[]> spots, int x, int y) {
		for (int[] spot : spots)
			if (Math.abs(spot[0] - x) < 40 && Math.abs(spot[1] - y) < 40)
				return true;
		return false;
	}

	static void touch(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith(message))
				return true;
		return false;
	}

	/** The level's blocked column as the app stored it. */
	int blocked(int level) {
		Cursor row = new FindDifferencesData(app).getLevelById(level);
		row.moveToFirst();
		int blocked = row.getInt(1);
		row.close();
		return blocked;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
