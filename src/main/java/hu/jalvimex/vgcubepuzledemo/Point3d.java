/*
 * Serializable record of a grid position (x, y, z), an id and six face values named back, left,
 * right, top, bottom and front. The newPoint3d overloads return new copies that keep every face
 * value and replace either the coordinates or the id. setPoint3d overwrites all fields in place.
 */
package hu.jalvimex.vgcubepuzledemo;

import java.io.Serializable;

public class Point3d implements Serializable {
	private static final long serialVersionUID = 4132956660106467839L;
	int x;
	int y;
	int z;
	int id;
	int back;
	int left;
	int right;
	int top;
	int bottom;
	int front;

	public Point3d() {
	}

	public Point3d(int x, int y, int z, int id, int back, int left, int right, int top, int bottom, int front) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.id = id;
		this.back = back;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.front = front;
	}
	
	public Point3d newPoint3d(int x, int y, int z){
		return new Point3d(x, y, z, id, back, left, right, top, bottom, front);
	}

	public Point3d newPoint3d(int id){
		return new Point3d(x, y, z, id, back, left, right, top, bottom, front);
	}

	public void setPoint3d(int x, int y, int z, int id, int back, int left, int right, int top, int bottom, int front){
		this.x = x;
		this.y = y;
		this.z = z;
		this.id = id;
		this.back = back;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.front = front;
	}
}
