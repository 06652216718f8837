/*
 * Plays single levels from the menu's resume button and checks what the game screen shows and
 * stores. play cancels the game's own Timer, so time moves only through tick, which runs the
 * captured TimerTask once per second of play. The difference spots come from scanning the level's
 * differences image at the view's size. A touch on image2 at a spot finds a difference, and a
 * touch at the corner of image1 misses. replay hands a finished level back to the menu and opens
 * the game the menu then starts.
 */
package ar.rallarix.finddifferencesbarbie2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tapjoy.TapjoyConnect;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GameTest extends AppTest {
	ActivityController<FindDifferencesActivity> menu;
	ActivityController<FindDifferencesGameActivity> controller;
	FindDifferencesGameActivity game;
	FindDifferencesView image1, image2;
	List<int[]> spots;

	/** Plays the level from the menu's resume button, its images drawn as Android would. */
	void play(int level) throws Exception {
		// The resume button starts whatever level is stored here, so this picks the level to play.
		Settings.setResumeLevel(app, level);
		menu = startApp(true);
		menu.get().findViewById(R.id.resume_button).performClick();
		// The real timer is cancelled once the screen is open, which leaves tick as the only
		// clock.
		opened(openGame(menu));
		((Timer) get(game, "timer")).cancel();
		Thread.sleep(50);
	}

	void opened(ActivityController<FindDifferencesGameActivity> opened) {
		controller = opened;
		game = opened.get();
		image1 = (FindDifferencesView) game.findViewById(R.id.gameImage1);
		image2 = (FindDifferencesView) game.findViewById(R.id.gameImage2);
		// The spots are scanned on image2 at its laid-out size, and every level is expected to
		// hold exactly five.
		spots = differences(image2, game.getIntent().getIntExtra("imageDifferences", 0));
		assertEquals(5, spots.size());
	}

	/** Hands the level's result to the menu and opens the game it starts next. */
	void replay() {
		backTo(menu, controller);
		opened(openGame(menu));
	}

	/** Seconds pass on the game's clock. */
	void tick(int seconds) throws Exception {
		// Each run of the task is one second on the game clock; the idle afterwards lets the
		// posted screen updates land.
		for (int i = 0; i < seconds; i++)
			((TimerTask) get(game, "timerTask")).run();
		idle();
	}

	void find(int count) {
		for (int i = 0; i < count; i++)
			touch(image2, spots.get(i)[0], spots.get(i)[1]);
	}

	void miss(int count) {
		// The point (2,2) near image1's corner is taken as clear of every difference, so each
		// touch counts as one fail.
		for (int i = 0; i < count; i++)
			touch(image1, 2, 2);
	}

	String text(int id) {
		return text(game, id);
	}

	boolean shown(int id) {
		return game.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theLevelShowsItsImagesCountersAndClock() throws Exception {
		play(3);
		assertEquals(R.drawable.image3a, shadowOf(image1.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.image3b, shadowOf(image2.getBackground()).getCreatedFromResId());
		assertEquals("0/5", text(R.id.countDifferences));
		assertEquals("SCORE 0", text(R.id.score));
		assertEquals("FAIL 0/3", text(R.id.fail));
		assertEquals("0", text(R.id.gameCountCoinsTextView));
		// The clock may already be past 0 when play returns, so ticking 65 - start seconds ends
		// exactly at 65, shown as 01:05. Those 65 s hold two whole 30 s periods, and 2 × 25 = 50
		// comes off the score.
		int start = game.countTime;
		tick(65 - start);
		assertEquals("01:05", text(R.id.countTime));
		// Every 30 s of play takes 25.
		assertEquals("SCORE -50", text(R.id.score));
	}

	@Test
	public void aDifferenceIsCircledAndCountedOnce() throws Exception {
		play(1);
		find(1);
		assertEquals("1/5", text(R.id.countDifferences));
		assertEquals("SCORE 50", text(R.id.score));
		assertEquals(1, game.allCircles.size());
		// A touch 3 px off the same spot, on the other image, lands on the difference already
		// found and changes neither the count, the score nor the circles.
		touch(image1, spots.get(0)[0] + 3, spots.get(0)[1] + 3);
		assertEquals("1/5", text(R.id.countDifferences));
		assertEquals("SCORE 50", text(R.id.score));
		assertEquals(1, game.allCircles.size());
	}

	@Test
	public void aMissShowsTheFailMarkerForAboutASecond() throws Exception {
		play(1);
		miss(1);
		assertEquals("FAIL 1/3", text(R.id.fail));
		assertEquals("SCORE -25", text(R.id.score));
		Vector<?> fails = (Vector<?>) get(image1, "faileds");
		assertEquals(1, fails.size());
		// The image's own timer removes the marker; the loop waits up to 30 × 100 ms = 3 s for
		// that to happen.
		for (int i = 0; i < 30 && !fails.isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(fails.isEmpty());
	}

	@Test
	public void aWinUnlocksTheNextLevelPaysCoinsOnceAndSavesABetterScore() throws Exception {
		play(3);
		find(5);
		idle();
		assertEquals("5/5", text(R.id.countDifferences));
		assertEquals("SCORE 350", text(R.id.score));
		// The next level opens; the 5 coins reach level 2's threshold, not level 5's.
		assertEquals(4, Settings.getResumeLevel(app));
		assertEquals(0, blocked(4));
		assertEquals(0, blocked(2));
		assertEquals(1, blocked(5));
		assertEquals(5, Settings.getTapjoyPoints(app));
		assertEquals("5", text(R.id.gameCountCoinsTextView));
		assertEquals("Total Score: 350", text(R.id.text_score_total));
		assertTrue(shown(R.id.next_button) && shown(R.id.retry_button) && shown(R.id.text_score_total));
		assertFalse(shown(R.id.qualification_button));
		touch(image1, 2, 2);
		assertEquals("FAIL 0/3", text(R.id.fail));

		// A slower replay pays no coins again and keeps the better score.
		game.findViewById(R.id.retry_button).performClick();
		replay();
		// With the clock set to 60 s before the finds, the replay scores 250. That is below the
		// stored 350, so the total shown stays 350 and no coins are added.
		game.countTime = 60;
		find(5);
		idle();
		assertEquals("SCORE 250", text(R.id.score));
		assertEquals(5, Settings.getTapjoyPoints(app));
		assertEquals("Total Score: 350", text(R.id.text_score_total));
	}

	@Test
	public void theRateButtonShowsOnlyOnLevelTwoAndOpensTheStorePage() throws Exception {
		play(2);
		find(5);
		idle();
		// The button shows after the level-2 win, and its click must start a view intent whose
		// store link ends with the app's package.
		assertTrue(shown(R.id.qualification_button));
		game.findViewById(R.id.qualification_button).performClick();
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=ar.rallarix.finddifferencesbarbie2"));
	}

	@Test
	public void threeFailsLose() throws Exception {
		play(1);
		miss(3);
		assertEquals("FAIL 3/3", text(R.id.fail));
		assertEquals("SCORE -75", text(R.id.score));
		assertTrue(shown(R.id.retry_button) && shown(R.id.text_score_total));
		assertFalse(shown(R.id.next_button) || shown(R.id.qualification_button));
		// Focus coming back, as from the notification shade, gives no touches back.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		find(1);
		assertEquals("0/5", text(R.id.countDifferences));
	}

	@Test
	public void helpUnderTwentyCoinsOffersOnlyTheOfferWall() throws Exception {
		play(1);
		game.findViewById(R.id.bt_help).performClick();
		idle();
		// With 0 coins, the panel's top button shows the need-20 image. While the panel is open, a
		// touch on a real spot counts nothing.
		assertTrue(shown(R.id.relativeHelp));
		assertEquals(R.drawable.bt_need_20_coins, shadowOf(game.findViewById(R.id.buttonTop).getBackground()).getCreatedFromResId());
		touch(image2, spots.get(0)[0], spots.get(0)[1]);
		assertEquals("0/5", text(R.id.countDifferences));
		game.findViewById(R.id.buttonBottom).performClick();
		assertTrue(logged("TapjoyConnect", "showOffers"));
		game.findViewById(R.id.buttonCloseHelp).performClick();
		find(1);
		assertEquals("1/5", text(R.id.countDifferences));
	}

	@Test
	public void randomHelpSpendsTwentyCoinsAndCirclesADifference() throws Exception {
		play(1);
		// The coins arrive through the Tapjoy instance with the game as notifier, so the game's
		// own counter updates. Random help then costs 20, leaving 25 - 20 = 5, and circles a
		// second difference.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(25, game);
		idle();
		assertEquals("25", text(R.id.gameCountCoinsTextView));
		find(1);
		game.findViewById(R.id.bt_help).performClick();
		idle();
		assertEquals(R.drawable.bt_random_help, shadowOf(game.findViewById(R.id.buttonBottom).getBackground()).getCreatedFromResId());
		game.findViewById(R.id.buttonBottom).performClick();
		idle();
		assertFalse(shown(R.id.relativeHelp));
		assertEquals("5", text(R.id.gameCountCoinsTextView));
		assertEquals(5, Settings.getTapjoyPoints(app));
		assertEquals("2/5", text(R.id.countDifferences));
		assertEquals(2, game.allCircles.size());
	}

	@Test
	public void nextPlaysTheFollowingLevelUntilTheLastThenTheLevelList() throws Exception {
		// Level 29 is won, next returns RESULT_OK, and the menu starts level 30. After 30 is won
		// the next button still shows, but the menu opens the level list instead.
		play(29);
		find(5);
		idle();
		game.findViewById(R.id.next_button).performClick();
		assertEquals(-1 /* RESULT_OK */, shadowOf(game).getResultCode());
		replay();
		assertEquals(30, game.getIntent().getIntExtra("id", 0));
		find(5);
		idle();
		assertTrue(shown(R.id.next_button));
		game.findViewById(R.id.next_button).performClick();
		backTo(menu, controller);
		open(menu, LevelActivity.class);
	}

	@Test
	public void retryReplaysTheLevelAndBackOpensTheLevelList() throws Exception {
		play(4);
		miss(3);
		game.findViewById(R.id.retry_button).performClick();
		replay();
		assertEquals(4, game.getIntent().getIntExtra("id", 0));
		assertEquals("FAIL 0/3", text(R.id.fail));
		// Back must cancel the game's timer and both images' timers; cancelled probes each one by
		// scheduling a task on it.
		game.onBackPressed();
		// Leaving the level stops its clock and its images' fail-marker timers.
		assertTrue(cancelled(get(game, "timer")) && cancelled(get(image1, "timer")) && cancelled(get(image2, "timer")));
		backTo(menu, controller);
		open(menu, LevelActivity.class);
	}
}
