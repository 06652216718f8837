/*
 * Drives the level list opened by the menu's new-game button: the grid's tiles, which taps start a
 * game, and how the list reacts to each result a game hands back. image reads the resource a tile
 * was built from, which tells a locked tile from an unlocked one. tap clicks a tile and opens the
 * game it starts. win touches every scanned spot on image2 until the counter reads 5/5.
 */
package ar.rallarix.finddifferencesbarbie2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LevelTest extends AppTest {
	ActivityController<LevelActivity> list;
	GridView grid;

	void openList(ActivityController<FindDifferencesActivity> menu) {
		menu.get().findViewById(R.id.new_game_button).performClick();
		list = open(menu, LevelActivity.class);
		grid = (GridView) list.get().findViewById(R.id.levelsGridView);
	}

	int image(int position) {
		// Builds the tile fresh from the adapter, with no old view to reuse.
		return shadowOf(grid.getAdapter().getView(position, null, grid).getBackground()).getCreatedFromResId();
	}

	/** Taps the level and opens the game it starts. */
	ActivityController<FindDifferencesGameActivity> tap(int position) throws Exception {
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
		return openGame(list);
	}

	void win(ActivityController<FindDifferencesGameActivity> game) {
		FindDifferencesView image = (FindDifferencesView) game.get().findViewById(R.id.gameImage2);
		for (int[] spot : differences(image, game.get().getIntent().getIntExtra("imageDifferences", 0)))
			touch(image, spot[0], spot[1]);
		idle();
		assertEquals("5/5", text(game.get(), R.id.countDifferences));
	}

	@Test
	public void theGridShowsTheThirtyLevelsLockedOrNot() throws Exception {
		openList(startApp(true));
		assertEquals(30, grid.getAdapter().getCount());
		assertEquals(R.drawable.image1_unblocked, image(0));
		// A fresh database leaves only level 1 unlocked.
		assertEquals(R.drawable.image2_blocked, image(1));
		assertEquals(R.drawable.image30_blocked, image(29));
		assertNotNull(((ImageView) list.get().findViewById(R.id.bgLevel)).getDrawable());
		assertEquals("0", text(list.get(), R.id.countCoinsTextView));
	}

	@Test
	public void anUnlockedLevelStartsTheGameALockedOneNothing() throws Exception {
		openList(startApp(true));
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		// A tap on a locked tile starts no activity at all.
		assertNull(shadowOf(list.get()).peekNextStartedActivityForResult());
		ActivityController<FindDifferencesGameActivity> game = tap(0);
		// Starting a game stops the menu music, which leaves the stream id at -1.
		assertEquals(-1, FindDifferencesActivity.musicStreamId);
		assertEquals(1, game.get().getIntent().getIntExtra("id", 0));
		assertEquals(R.drawable.image1_differences, game.get().getIntent().getIntExtra("imageDifferences", 0));
	}

	@Test
	public void theOfferWallAndABalanceAnswerUnlockLevels() throws Exception {
		ActivityController<FindDifferencesActivity> menu = startApp(true);
		// The 12 coins awarded before the list opens unlock levels up to 3 but not level 4.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(12, IGNORE);
		openList(menu);
		assertEquals("12", text(list.get(), R.id.countCoinsTextView));
		assertEquals(R.drawable.image3_unblocked, image(2));
		assertEquals(R.drawable.image4_blocked, image(3));
		list.get().findViewById(R.id.unlockLevelsImageView).performClick();
		assertTrue(logged("TapjoyConnect", "showOffers"));
	}

	@Test
	public void resultsRetryNextAndBack() throws Exception {
		openList(startApp(true));
		ActivityController<FindDifferencesGameActivity> game = tap(0);
		// Retry makes the list start level 1 again, and a win followed by next starts level 2.
		// Back from level 2 starts nothing, and the music plays again.
		game.get().findViewById(R.id.retry_button).performClick();
		backTo(list, game);
		game = openGame(list);
		assertEquals(1, game.get().getIntent().getIntExtra("id", 0));
		win(game);
		game.get().findViewById(R.id.next_button).performClick();
		backTo(list, game);
		game = openGame(list);
		assertEquals(2, game.get().getIntent().getIntExtra("id", 0));
		game.get().onBackPressed();
		backTo(list, game);
		assertTrue(FindDifferencesActivity.musicStreamId >= 0);

		// Level 30 is unlocked straight in the database. The list picks up the change when it
		// resumes, so a tap on tile 29 starts level 30.
		new FindDifferencesData(app).unblockLevel(30);
		list.pause().resume();
		game = tap(29);
		win(game);
		game.get().findViewById(R.id.next_button).performClick();
		backTo(list, game);
		// Next after the last level starts nothing from the list, and the music plays again.
		assertNull(shadowOf(list.get()).peekNextStartedActivityForResult());
		assertTrue(FindDifferencesActivity.musicStreamId >= 0);
	}
}
