package hu.jalvimex.android.util;

import java.io.Serializable;

public class Geometry {

	/**
	 * A point in space, such as the centre that Cube keeps. Serializable, so the game's cubes can
	 * be saved with the activity's state.
	 */
	public static class Point implements Serializable {
		private static final long serialVersionUID = 1L;
		public final float x, y, z;

		public Point(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
