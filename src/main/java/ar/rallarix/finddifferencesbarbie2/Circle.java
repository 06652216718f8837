/*
 * Mutable holder for a circle's centre coordinates, radius and a second radiusAux value.
 */
package ar.rallarix.finddifferencesbarbie2;

public class Circle {
	public int x;
	public int y;
	public int radius;
	public int radiusAux;

	public Circle(int x, int y, int radius, int radiusAux) {
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.radiusAux = radiusAux;
	}
}
