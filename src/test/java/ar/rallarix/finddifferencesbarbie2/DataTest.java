/*
 * Checks the level database's upgrade, the two random promotion pickers, and that every R constant
 * matches the packaged resources.
 */
package ar.rallarix.finddifferencesbarbie2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Test;

public class DataTest extends AppTest {

	@Test
	public void anUpgradeKeepsTheProgressOfUnlockedLevelsOnly() {
		FindDifferencesData data = new FindDifferencesData(app);
		data.unblockLevel(2);
		data.setScore(2, 300);
		data.setEarnedCoins(2);
		data.setScore(3, 200);
		SQLiteDatabase db = data.getWritableDatabase();
		// Level 2 was unlocked before the upgrade and keeps its coin flag and its score of 300.
		// Level 3 is still blocked and keeps neither, so its 200 becomes 0. The table ends with 30
		// rows.
		data.onUpgrade(db, 1, 2);
		Cursor levels = data.getLevels(new String[] { "_id", "blocked", "earned_coins", "score" });
		assertEquals(30, levels.getCount());
		levels.moveToPosition(1);
		assertEquals(2, levels.getInt(0));
		assertEquals(0, levels.getInt(1));
		assertEquals(1, levels.getInt(2));
		assertEquals(300, levels.getInt(3));
		levels.moveToNext();
		assertEquals(1, levels.getInt(1));
		assertEquals(0, levels.getInt(3));
		levels.close();
	}

	@Test
	public void twoDifferentPromotionsWithinTheBounds() {
		// The pickers are random, so 50 rounds sample them. Each pair must hold two different
		// values inside the inclusive bounds, and the bounds 3 to 4 leave only the pair 3 and 4.
		for (int i = 0; i < 50; i++) {
			int[] first = PromocionManager.randomPromotionsPrimerNivel(3, 4);
			int[] second = PromocionManager.randomPromotionSegundoNivel(0, 8);
			assertNotEquals(first[0], first[1]);
			assertTrue(first[0] >= 3 && first[0] <= 4 && first[1] >= 3 && first[1] <= 4);
			assertNotEquals(second[0], second[1]);
			assertTrue(second[0] >= 0 && second[0] <= 8 && second[1] >= 0 && second[1] <= 8);
		}
	}

	/** Every name in R.java has the value that aapt gave the resources. */
	@Test
	public void theResourcesHaveRJavasValues() throws Exception {
		// getIdentifier looks up each name under its resource type, which is the nested class's
		// simple name, such as drawable.
		for (Class<?> type : R.class.getDeclaredClasses())
			for (Field field : type.getFields())
				assertEquals(field.getName(), field.getInt(null),
						app.getResources().getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName()));
	}
}
