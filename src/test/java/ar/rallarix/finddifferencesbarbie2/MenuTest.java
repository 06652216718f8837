/*
 * Covers the launcher menu: the loading screen and its timing, the music and sound switches, each
 * button's target, the coin sync at start, the back key and the banner. Screens start through
 * startApp, usually with loading skipped. What a button starts is read from the shadow activity's
 * started intents or from the log lines that the ad and offer libraries write. waitFor polls every
 * 100 ms, idling the main looper so posted changes land, until the view is visible or millis have
 * passed since begin. Passing the same begin lets several waits share one start time.
 */
package ar.rallarix.finddifferencesbarbie2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.millennialmedia.android.MMAdView;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class MenuTest extends AppTest {

	static void waitFor(View view, long begin, long millis) throws Exception {
		while (view.getVisibility() != View.VISIBLE && System.currentTimeMillis() - begin < millis) {
			Thread.sleep(100);
			idle();
		}
	}

	@Test
	public void loadingEndsAfterFourSecondsOnceTheMusicHasLoaded() throws Exception {
		long begin = System.currentTimeMillis();
		ActivityController<FindDifferencesActivity> first = startApp(false);
		FindDifferencesActivity menu = first.get();
		assertNotNull(((TextView) menu.findViewById(R.id.text_loading)).getTypeface());
		View loading = menu.findViewById(R.id.loading_layout), inicio = menu.findViewById(R.id.linear_layout_inicio);
		// The music is not loaded yet, so the menu must still be hidden 5.5 s after start, even
		// though four seconds have passed.
		waitFor(inicio, begin, 5500);
		assertEquals(View.INVISIBLE, inicio.getVisibility());
		// Marking the music loaded through the shadow pool fires the load listener. The menu then
		// appears and starts the music, looped with -1.
		sounds().notifyResourceLoaded(R.raw.game, true);
		waitFor(inicio, begin, 8000);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertEquals(View.VISIBLE, inicio.getVisibility());
		assertEquals(-1, sounds().getResourcePlaybacks(R.raw.game).get(0).loop);
		// The end of loading also logs the three ad calls.
		assertTrue(logged("Airpush", "startSmartWallAd") && logged("Airpush", "startPushNotification") && logged("Airpush", "startIconAd"));
		first.pause().stop().destroy();

		// With the music loaded at once, loading still lasts about 4 s; later starts skip it.
		setStatic(FindDifferencesActivity.class, "loading", true);
		begin = System.currentTimeMillis();
		// The SoundManager singleton still holds the loaded music, so only the four-second minimum
		// holds the menu back: it is hidden at 3 s and visible by 7 s.
		ActivityController<FindDifferencesActivity> second = startApp(false);
		inicio = second.get().findViewById(R.id.linear_layout_inicio);
		waitFor(inicio, begin, 3000);
		assertEquals(View.INVISIBLE, inicio.getVisibility());
		waitFor(inicio, begin, 7000);
		assertEquals(View.VISIBLE, inicio.getVisibility());
		second.pause().stop().destroy();
		// A third start, without the flag being reset, shows the menu at once.
		ActivityController<FindDifferencesActivity> again = startApp(false);
		assertEquals(View.VISIBLE, again.get().findViewById(R.id.linear_layout_inicio).getVisibility());
		again.pause().stop().destroy();

		// A menu closed while still loading leaves no timer running.
		setStatic(FindDifferencesActivity.class, "loading", true);
		ActivityController<FindDifferencesActivity> closed = startApp(false);
		closed.pause().stop().destroy();
		// mTimer is read after destroy and must refuse a new task.
		assertTrue(cancelled(get(closed.get(), "mTimer")));
	}

	@Test
	public void musicToggleIsSavedAndStopsOrStartsTheLoop() throws Exception {
		ActivityController<FindDifferencesActivity> first = startApp(true);
		// The music starts with the menu. Switching it off saves false and stops the stream, which
		// leaves its id at -1.
		assertTrue(FindDifferencesActivity.musicStreamId >= 0);
		first.get().findViewById(R.id.bt_music).performClick();
		assertFalse(Settings.getMusic(app));
		assertEquals(-1, FindDifferencesActivity.musicStreamId);
		first.pause().stop().destroy();

		// The played records are cleared so the check sees only this start. With music saved as
		// off, the toggle starts unchecked and nothing plays until it is clicked.
		sounds().clearPlayed();
		FindDifferencesActivity menu = startApp(true).get();
		ToggleButton music = (ToggleButton) menu.findViewById(R.id.bt_music);
		assertFalse(music.isChecked());
		assertFalse(sounds().wasResourcePlayed(R.raw.game));
		music.performClick();
		assertTrue(Settings.getMusic(app));
		assertEquals(-1, sounds().getResourcePlaybacks(R.raw.game).get(0).loop);
	}

	@Test
	public void buttonClicksSoundOnlyWhileSoundIsOn() throws Exception {
		FindDifferencesActivity menu = startApp(true).get();
		View sound = menu.findViewById(R.id.bt_sound), newGame = menu.findViewById(R.id.new_game_button);
		// The first click turns sound off, so the new-game click plays no button sound; a second
		// click turns sound back on.
		sound.performClick();
		assertFalse(Settings.getSound(app));
		sounds().clearPlayed();
		newGame.performClick();
		assertFalse(sounds().wasResourcePlayed(R.raw.selected_button));
		sound.performClick();
		assertTrue(Settings.getSound(app));
		newGame.performClick();
		assertTrue(sounds().wasResourcePlayed(R.raw.selected_button));
	}

	@Test
	public void newGameOpensTheLevelList() throws Exception {
		ActivityController<FindDifferencesActivity> menu = startApp(true);
		menu.get().findViewById(R.id.new_game_button).performClick();
		assertNotNull(open(menu, LevelActivity.class).get().findViewById(R.id.levelsGridView));
	}

	@Test
	public void resumeStopsTheMusicAndPlaysTheStoredLevel() throws Exception {
		ActivityController<FindDifferencesActivity> menu = startApp(true);
		// Resume stops the music and, with no level stored, starts level 1 with its first image. A
		// stored 7 then starts level 7.
		menu.get().findViewById(R.id.resume_button).performClick();
		assertEquals(-1, FindDifferencesActivity.musicStreamId);
		Intent game = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(1, game.getIntExtra("id", 0));
		assertEquals(R.drawable.image1a, game.getIntExtra("image1", 0));

		Settings.setResumeLevel(app, 7);
		menu.get().findViewById(R.id.resume_button).performClick();
		game = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(7, game.getIntExtra("id", 0));
		assertEquals(R.drawable.image7_differences, game.getIntExtra("imageDifferences", 0));
	}

	@Test
	public void twitterAndFacebookOpenTheirPages() throws Exception {
		FindDifferencesActivity menu = startApp(true).get();
		menu.findViewById(R.id.bt_twitter).performClick();
		Intent page = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://twitter.com/ExampleStudio", page.getDataString());
		menu.findViewById(R.id.bt_facebook).performClick();
		page = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://www.facebook.com/pages/"));
	}

	@Test
	public void bonusGameOpensTheAirpushWall() throws Exception {
		ActivityController<FindDifferencesActivity> menu = startApp(true);
		menu.get().findViewById(R.id.bonus_game_button).performClick();
		// The log is cleared after the click, so only the offer-wall screen's own start can write
		// the smart-wall line.
		ShadowLog.clear();
		open(menu, AirpushOfferWallActivity.class);
		assertTrue(logged("Airpush", "startSmartWallAd"));
	}

	@Test
	public void freeCoinsOpensTheOfferWall() throws Exception {
		FindDifferencesActivity menu = startApp(true).get();
		menu.findViewById(R.id.bt_free_coins).performClick();
		assertTrue(logged("TapjoyConnect", "showOffers"));
	}

	@Test
	public void startSyncsTheCoinsAndUnlocksTheLevelsTheyReach() throws Exception {
		startApp(true).pause().stop().destroy();
		// Coins awarded between two starts reach the preferences on the next start, and 12 coins
		// unlock levels 1 to 3 but leave level 4 blocked.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(12, IGNORE);
		startApp(true);
		assertEquals(12, Settings.getTapjoyPoints(app));
		for (int id = 1; id <= 4; id++)
			assertEquals("level " + id, id == 4 ? 1 : 0, blocked(id));
	}

	@Test
	public void backKeyShowsTheWallStopsTheMusicAndCloses() throws Exception {
		FindDifferencesActivity menu = startApp(true).get();
		ShadowLog.clear();
		long begin = System.currentTimeMillis();
		// A down and an up of the back key must return within 2 s, having shown the wall, stopped
		// the music and finished the menu.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The key does not hold the screen.
		assertTrue(System.currentTimeMillis() - begin < 2000);
		assertTrue(logged("Airpush", "startSmartWallAd"));
		assertEquals(-1, FindDifferencesActivity.musicStreamId);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void theBannerSitsInTheMenuWhileItIsInFront() throws Exception {
		ActivityController<FindDifferencesActivity> menu = startApp(true);
		ViewGroup slot = (ViewGroup) menu.get().findViewById(R.id.linearAdView);
		// While the menu is resumed, the slot holds the banner view at 480 by 60; pausing the menu
		// removes it.
		assertTrue(slot.getChildAt(0) instanceof MMAdView);
		assertEquals("480", MillenialMediaManager.getMetaValues(menu.get()).get("width"));
		assertEquals("60", MillenialMediaManager.getMetaValues(menu.get()).get("height"));
		menu.pause();
		assertEquals(0, slot.getChildCount());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void aTabletAsksForTheWideBanner() throws Exception {
		FindDifferencesActivity menu = startApp(true).get();
		// A screen 800 dp wide asks for 728 by 90 instead.
		assertEquals("728", MillenialMediaManager.getMetaValues(menu).get("width"));
		assertEquals("90", MillenialMediaManager.getMetaValues(menu).get("height"));
	}
}
