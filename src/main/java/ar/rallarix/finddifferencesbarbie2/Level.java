/*
 * Holds one level's data copied from a database row. onUpgrade uses the three-argument constructor
 * to keep id, score and the earned-coins flag across the rebuild.
 */
package ar.rallarix.finddifferencesbarbie2;

public class Level {
	
	public int id;
	public boolean blocked;
	public int score;
	public int image1;
	public int image2;
	public int imageDifferences;
	public int countDifferences;	
	

	public boolean earnedCoins;
	public int lifes;
	
	public Level(int id, int score, boolean earnedCoins){
		this.id = id;
		this.score = score;
		this.earnedCoins = earnedCoins;
	}
	
	public Level() {
		
	}
	
	
}
