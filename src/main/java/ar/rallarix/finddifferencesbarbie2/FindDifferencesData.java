/*
 * Stores one row per game level in a local SQLite table and gives the rest of the game its reads
 * and writes. On first creation the table is seeded with 30 levels: only the first starts
 * unlocked, and each later level needs 5 more coins than the one before it. A version change runs
 * onUpgrade, which saves the progress of unlocked levels, rebuilds and reseeds the table, then
 * writes that progress back by _id. The query methods hand back open cursors for the caller to
 * close, while each update method closes the database after its single statement.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class FindDifferencesData extends SQLiteOpenHelper{

	
	private static final String TABLE_LEVEL = "level";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * rebuilds the table and keeps the progress of unlocked levels.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public FindDifferencesData(Context ctx){
		super(ctx, "finddifferencesbarbie2.db", null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The image and selector columns hold drawable resource ids. The blocked and earned_coins
		// columns hold 1 or 0 because addLevel stores Java booleans, which is why later queries
		// test blocked=0 and blocked=1.
		String createTableLevel = "CREATE TABLE "+TABLE_LEVEL+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, blocked INTEGER, earned_coins INTEGER, lifes INTEGER, score INTEGER, image1 INTEGER, image2 INTEGER, image_differences INTEGER, count_differences INTEGER, selector_blocked INTEGER, selector_unblocked INTEGER, count_coins_for_unblock);";
		db.execSQL(createTableLevel);
		
		// onCreate runs only when the database file is new, and inside the helper's transaction,
		// so the seed rows exist before any query runs.
		insertData(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only unlocked rows are saved. Locked rows carry no progress worth keeping, and they
		// return to their seed values after the rebuild.
		Cursor cLevels =  db.query(	TABLE_LEVEL,
				new String[] {"_id","score","earned_coins"},
				"blocked = 0", null, null, null,
				"_id ASC");
		

		ArrayList<Level> levels = new ArrayList<Level>();
		while(cLevels.moveToNext()){
			// The Level constructor takes (id, score, earned flag). Column 2 is earned_coins, so
			// any nonzero value becomes true.
			levels.add(new Level(cLevels.getInt(0),cLevels.getInt(1),cLevels.getInt(2)!=0));
		}
		
		if (cLevels != null) {
			cLevels.close();
		}
		
		// Dropping and then calling onCreate reseeds all 30 rows, with every level except the
		// first locked again and every score at 0.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEVEL);
		
		onCreate(db);
		
		for(Level level : levels){
			
			ContentValues values = new ContentValues(1);
			values.put("score",level.score);
			values.put("earned_coins",level.earnedCoins);
			values.put("blocked", 0);
			
			// Progress is matched to the reseeded row by _id, so the seed order must stay the
			// same. For example, a saved level 3 with score 40 sets row 3 back to score 40 and
			// unlocked.
			db.update(TABLE_LEVEL, values, "_ID = "+level.id, null);
		}

		
	}
	
	
	/**
	 * Level n costs 5*(n-1) coins to unlock, from 0 for level 1 up to 145 for level 30. Every
	 * level starts with 3 lives, score 0 and 5 differences.
	 */
	private void insertData(SQLiteDatabase db){
		
		addLevel(db, false, false, 3, 0, R.drawable.image1a, R.drawable.image1b, R.drawable.image1_differences, 5, R.drawable.image1_blocked, R.drawable.image1_unblocked, 0);
		addLevel(db, true, false, 3, 0, R.drawable.image2a, R.drawable.image2b, R.drawable.image2_differences, 5, R.drawable.image2_blocked, R.drawable.image2_unblocked, 5);
		addLevel(db, true, false, 3, 0, R.drawable.image3a, R.drawable.image3b, R.drawable.image3_differences, 5, R.drawable.image3_blocked, R.drawable.image3_unblocked, 10);
		addLevel(db, true, false, 3, 0, R.drawable.image4a, R.drawable.image4b, R.drawable.image4_differences, 5, R.drawable.image4_blocked, R.drawable.image4_unblocked, 15);
		addLevel(db, true, false, 3, 0, R.drawable.image5a, R.drawable.image5b, R.drawable.image5_differences, 5, R.drawable.image5_blocked, R.drawable.image5_unblocked, 20);
		addLevel(db, true, false, 3, 0, R.drawable.image6a, R.drawable.image6b, R.drawable.image6_differences, 5, R.drawable.image6_blocked, R.drawable.image6_unblocked, 25);
		addLevel(db, true, false, 3, 0, R.drawable.image7a, R.drawable.image7b, R.drawable.image7_differences, 5, R.drawable.image7_blocked, R.drawable.image7_unblocked, 30);
		addLevel(db, true, false, 3, 0, R.drawable.image8a, R.drawable.image8b, R.drawable.image8_differences, 5, R.drawable.image8_blocked, R.drawable.image8_unblocked, 35);
		addLevel(db, true, false, 3, 0, R.drawable.image9a, R.drawable.image9b, R.drawable.image9_differences, 5, R.drawable.image9_blocked, R.drawable.image9_unblocked, 40);
		addLevel(db, true, false, 3, 0, R.drawable.image10a, R.drawable.image10b, R.drawable.image10_differences, 5, R.drawable.image10_blocked, R.drawable.image10_unblocked, 45);
		addLevel(db, true, false, 3, 0, R.drawable.image11a, R.drawable.image11b, R.drawable.image11_differences, 5, R.drawable.image11_blocked, R.drawable.image11_unblocked, 50);
		addLevel(db, true, false, 3, 0, R.drawable.image12a, R.drawable.image12b, R.drawable.image12_differences, 5, R.drawable.image12_blocked, R.drawable.image12_unblocked, 55);
		addLevel(db, true, false, 3, 0, R.drawable.image13a, R.drawable.image13b, R.drawable.image13_differences, 5, R.drawable.image13_blocked, R.drawable.image13_unblocked, 60);
		addLevel(db, true, false, 3, 0, R.drawable.image14a, R.drawable.image14b, R.drawable.image14_differences, 5, R.drawable.image14_blocked, R.drawable.image14_unblocked, 65);
		
		addLevel(db, true, false, 3, 0, R.drawable.image15a, R.drawable.image15b, R.drawable.image15_differences, 5, R.drawable.image15_blocked, R.drawable.image15_unblocked, 70);
		addLevel(db, true, false, 3, 0, R.drawable.image16a, R.drawable.image16b, R.drawable.image16_differences, 5, R.drawable.image16_blocked, R.drawable.image16_unblocked, 75);
		addLevel(db, true, false, 3, 0, R.drawable.image17a, R.drawable.image17b, R.drawable.image17_differences, 5, R.drawable.image17_blocked, R.drawable.image17_unblocked, 80);
		addLevel(db, true, false, 3, 0, R.drawable.image18a, R.drawable.image18b, R.drawable.image18_differences, 5, R.drawable.image18_blocked, R.drawable.image18_unblocked, 85);
		addLevel(db, true, false, 3, 0, R.drawable.image19a, R.drawable.image19b, R.drawable.image19_differences, 5, R.drawable.image19_blocked, R.drawable.image19_unblocked, 90);
		addLevel(db, true, false, 3, 0, R.drawable.image20a, R.drawable.image20b, R.drawable.image20_differences, 5, R.drawable.image20_blocked, R.drawable.image20_unblocked, 95);
		addLevel(db, true, false, 3, 0, R.drawable.image21a, R.drawable.image21b, R.drawable.image21_differences, 5, R.drawable.image21_blocked, R.drawable.image21_unblocked, 100);
		addLevel(db, true, false, 3, 0, R.drawable.image22a, R.drawable.image22b, R.drawable.image22_differences, 5, R.drawable.image22_blocked, R.drawable.image22_unblocked, 105);
		addLevel(db, true, false, 3, 0, R.drawable.image23a, R.drawable.image23b, R.drawable.image23_differences, 5, R.drawable.image23_blocked, R.drawable.image23_unblocked, 110);
		addLevel(db, true, false, 3, 0, R.drawable.image24a, R.drawable.image24b, R.drawable.image24_differences, 5, R.drawable.image24_blocked, R.drawable.image24_unblocked, 115);
		addLevel(db, true, false, 3, 0, R.drawable.image25a, R.drawable.image25b, R.drawable.image25_differences, 5, R.drawable.image25_blocked, R.drawable.image25_unblocked, 120);
		addLevel(db, true, false, 3, 0, R.drawable.image26a, R.drawable.image26b, R.drawable.image26_differences, 5, R.drawable.image26_blocked, R.drawable.image26_unblocked, 125);
		addLevel(db, true, false, 3, 0, R.drawable.image27a, R.drawable.image27b, R.drawable.image27_differences, 5, R.drawable.image27_blocked, R.drawable.image27_unblocked, 130);
		addLevel(db, true, false, 3, 0, R.drawable.image28a, R.drawable.image28b, R.drawable.image28_differences, 5, R.drawable.image28_blocked, R.drawable.image28_unblocked, 135);
		addLevel(db, true, false, 3, 0, R.drawable.image29a, R.drawable.image29b, R.drawable.image29_differences, 5, R.drawable.image29_blocked, R.drawable.image29_unblocked, 140);
		addLevel(db, true, false, 3, 0, R.drawable.image30a, R.drawable.image30b, R.drawable.image30_differences, 5, R.drawable.image30_blocked, R.drawable.image30_unblocked, 145);
		
	}
	
	
	/**
	 * Each argument fills the column of the same meaning. insertOrThrow raises an SQLException if
	 * an insert fails, which aborts the seeding transaction in onCreate instead of leaving a
	 * partial level list.
	 */
	private void addLevel(	SQLiteDatabase db, 
			boolean blocked, 
			boolean earnedCoins, 
			int lifes, 
			int score, 
			int image1, 
			int image2, 
			int imageDifferences, 
			int countDifferences, 
			int selectorBlocked, 
			int selectorUnblocked, 
			int countCoinsForUnblock) {
		ContentValues values = new ContentValues();
		values.put("blocked", blocked);
		values.put("earned_coins", earnedCoins);
		values.put("lifes", lifes);
		values.put("score", score);
		values.put("image1", image1);
		values.put("image2", image2);
		values.put("image_differences", imageDifferences);
		values.put("count_differences", countDifferences);
		values.put("selector_blocked", selectorBlocked);
		values.put("selector_unblocked", selectorUnblocked);
		values.put("count_coins_for_unblock", countCoinsForUnblock);
		db.insertOrThrow(TABLE_LEVEL, null, values);
	}
	
	
	/**
	 * The caller owns the returned cursor and must close it. Passing null for fields returns every
	 * column, and rows come back in level order.
	 */
	public Cursor getLevels(String[] fields){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(	TABLE_LEVEL,
				 fields,null, null, null, null,"_ID ASC");
	}
	
	/**
	 * Closing the database after each write is harmless because the next getReadableDatabase or
	 * getWritableDatabase call reopens it.
	 */
	public void unblockLevel(int idLevel){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE "+TABLE_LEVEL+" SET blocked=0 WHERE _ID = "+idLevel);
		db.close();
	}
	
	public void setEarnedCoins(int idLevel){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE "+TABLE_LEVEL+" SET earned_coins=1 WHERE _ID = "+idLevel);
		db.close();
	} 
	
	public void setScore(int idLevel, int score){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE "+TABLE_LEVEL+" SET score="+score+" WHERE _ID = "+idLevel);
		db.close();
	} 
	
	/**
	 * Returns the ids of levels that are still locked and whose unlock cost the given total has
	 * reached. For example, a total of 12 matches the rows with costs 5 and 10 if they are still
	 * locked, but not the row with cost 15.
	 */
	public Cursor getLevelsWithCountCoinsForUnblocked(int score){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(	TABLE_LEVEL,
				new String[] {"_id"},
				"count_coins_for_unblock <= "+score+" AND blocked=1", null, null, null,
				"_ID ASC");
	} 
	
	
	/**
	 * The match on the primary key gives at most one row. The selector and unlock-cost columns are
	 * left out because the game screen does not read them.
	 */
	public Cursor getLevelById(int idLevel){
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(	TABLE_LEVEL,
				new String[] {"_id", "blocked", "earned_coins", "lifes", "score", "image1", "image2", "image_differences", "count_differences"},
				"_id = "+idLevel, null, null, null,
				null);
	}
	
	/**
	 * Returns 30 after seeding, since no method here deletes rows.
	 */
	public int getCountLevels(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select count(_id) from "+TABLE_LEVEL, null);
		c.moveToFirst();
		int num = c.getInt(0);
		c.close();
		return num;
	}
	
	/**
	 * Adds up the scores of all levels, locked ones included. Locked levels still hold their seed
	 * score of 0, so they add nothing.
	 */
	public int getTotalScore(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select sum(score) from "+TABLE_LEVEL, null);
		c.moveToFirst();
		int score = c.getInt(0);
		c.close();
		return score;
	}
}
