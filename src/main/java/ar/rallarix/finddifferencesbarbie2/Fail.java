package ar.rallarix.finddifferencesbarbie2;

/**
 * Plain holder for a fail marker: where the touch was and when it was made.
 */
public class Fail {
	public int x;
	public int y;
	public long time;

	public Fail(int x, int y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}
}
