package hu.jalvimex.vgcubepuzledemo;

/**
 * A slot position of the 3x3x3 grid, each coordinate in -1..1.
 */
public class Point3dCheck {
	int x;
	int y;
	int z;

	public Point3dCheck(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
