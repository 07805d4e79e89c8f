/*
 * Builds an axis-aligned box as 36 triangle vertices, six faces of two triangles each, written
 * into float arrays the caller owns, while the object itself keeps only the box's per-axis bounds,
 * its center and an id. The full constructor fills the vertex, normal and RGBA color arrays from
 * given start offsets. setCube later rewrites only the vertex and normal entries from an offset,
 * in the same face and corner order, so colors written earlier stay matched to their vertices.
 * Both paths refresh xS, yS and zS in place and replace the center point, which the getters hand
 * out. The arrays are not stored, so passing setCube the offset used at construction moves or
 * resizes that same cube inside the shared buffers.
 */
package hu.jalvimex.android.util;

import hu.jalvimex.android.data.Constants;

import java.io.Serializable;

/**
 * Serialized state is limited to the fields below. The vertex, normal and color arrays are only
 * parameters, so serializing a Cube carries none of its geometry buffers.
 */
public class Cube implements Serializable {
	/**
	 * Fixed serialization version: if it changes, streams written with the old value fail to
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 8232458744301904615L;
	private static final String TAG = "CubeVertex";
    /**
     * Set by the full constructor and by setId. setCube leaves it unchanged, and the no-argument
     * constructor leaves it at 0.
     */
    private int id;
    /**
     * Two-element bound pair: index 0 holds center minus half the extent, index 1 center plus
     * half, so xCenter 5 with width 3 gives {3.5, 6.5}. A negative extent puts the larger value at
     * index 0. Until geometry is written, both entries are 0.
     */
    private float[] xS = new float[2];
    private float[] yS = new float[2];
    private float[] zS = new float[2];

    /**
     * Replaced by a new Point on every geometry write and never changed in place here. It is null
     * after the no-argument constructor until setCube runs.
     */
    private Geometry.Point centerPoint;

/**
 * Returns the field array itself, not a copy. A caller's writes therefore change this cube's
 * bounds, and later setCube calls show up in an array fetched earlier. getyS and getzS behave the
 * same way.
 */
public float[] getxS() {
		return xS;
	}
	public float[] getyS() {
		return yS;
	}
	public float[] getzS() {
		return zS;
	}
	/**
	 * Leaves the bounds at zero, id at 0 and centerPoint null. setCube is the only way to give
	 * this instance geometry, and that path never writes any color data.
	 */
	public Cube(){
    }
    /**
     * Writes one whole cube into three caller arrays: 108 position floats and 108 normal floats,
     * both from position, and 144 color floats from colorPositon (36 vertices at 3 or 4 floats
     * each). Faces go front, right, back, left, top, bottom, six vertices each. The arrays need at
     * least position + 108 and colorPositon + 144 elements; a shorter or null array throws partway
     * through, leaving earlier entries already overwritten. Each color int is read as 0xRRGGBB,
     * and its top byte is ignored.
     */
    public Cube(float[] cubeVertecis, float[] cubeNormal, float[] cubeColors, int position, int colorPositon,   float xCenter, float yCenter, float zCenter, float width, float height, float deep,
    		int color_front, int color_left, int color_right, int color_top, int color_bottom, int color_back, int id) {
        this.id = id;
        centerPoint = new Geometry.Point(xCenter, yCenter, zCenter);
        // normals are written at the same positions as the vertices
        int i = position;
        // Extents are floats, so halving keeps fractions: width 3 around xCenter 5 gives xMin 3.5
        // and xMax 6.5. The same rule derives the y bounds from height and the z bounds from deep.
        float xMin = xCenter - width / 2;
        xS[0] = xMin;
        float xMax = xCenter + width / 2;
        xS[1] = xMax;
        float yMin = yCenter - height / 2;
        yS[0] = yMin;
        float yMax = yCenter + height / 2;
        yS[1] = yMax;
        float zMin = zCenter - deep / 2;
        zS[0] = zMin;
        float zMax = zCenter + deep / 2;
        zS[1] = zMax;
        // The vertex cursor and the normal cursor i start equal, and every vertex write is paired
        // with one normal write. Both therefore point at the same slot after each vertex, and the
        // normal array needs the same length as the vertex array.
        int index = position;
        // Colors keep their own cursor because they take 4 floats per vertex against 3 for
        // positions. The two start offsets may differ; by the end colorI has advanced 144 and
        // index 108.
        int colorI = colorPositon;
        // Shared by every vertex except the last three of the left face, which write a literal
        // alpha instead.
        float colorAlpha = Constants.OPAQUE;

        //front
        cubeVertecis[index++] = xMax;
        // The front face lies in the plane z = zMin and fills position + 0 to + 17. Its triangles
        // are (xMax,yMax), (xMax,yMin), (xMin,yMax) and (xMax,yMin), (xMin,yMin), (xMin,yMax), so
        // the diagonal corners (xMax,yMin) and (xMin,yMax) are each written twice.
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;
        // Each channel is shifted and then masked, since >> binds tighter than &. For 0xFF8040
        // this gives red 0xFF/0xFF = 1.0, green 0x80/0xFF ≈ 0.502 and blue 0x40/0xFF ≈ 0.251. The
        // 0xFF mask also drops the sign bits that >> copies in for negative ints.
        cubeColors[colorI++] = ((float) (color_front >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front & 0xFF) / (float) 0xFF);
        // Alpha comes last, giving RGBA order; the front face's colors occupy colorPositon + 0 to
        // + 23.
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;
        cubeColors[colorI++] = ((float) (color_front >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;
        cubeColors[colorI++] = ((float) (color_front >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        // The second front triangle starts by repeating the corner (xMax, yMin, zMin), because
        // each triangle lists all three of its corners separately.
        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;
        cubeColors[colorI++] = ((float) (color_front >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;
        cubeColors[colorI++] = ((float) (color_front >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;
        cubeColors[colorI++] = ((float) (color_front >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_front & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        //right
        cubeVertecis[index++] = xMax;
        // The right face lies in x = xMax, at vertex offsets position + 18 to + 35 and color
        // offsets colorPositon + 24 to + 47. Its two triangles share the diagonal from (yMin,zMax)
        // to (yMax,zMin).
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMax;
        cubeColors[colorI++] = ((float) (color_right >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMax;
        cubeColors[colorI++] = ((float) (color_right >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMax;
        cubeColors[colorI++] = ((float) (color_right >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMax;
        cubeColors[colorI++] = ((float) (color_right >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMax;
        cubeColors[colorI++] = ((float) (color_right >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMax;
        cubeColors[colorI++] = ((float) (color_right >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_right & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        //back
        cubeVertecis[index++] = xMin;
        // The back face lies in z = zMax, at vertex offsets + 36 to + 53 and color offsets + 48 to
        // + 71. Its triangles share the diagonal from (xMin,yMin) to (xMax,yMax).
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;
        cubeColors[colorI++] = ((float) (color_back >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;
        cubeColors[colorI++] = ((float) (color_back >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;
        cubeColors[colorI++] = ((float) (color_back >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;
        cubeColors[colorI++] = ((float) (color_back >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;
        cubeColors[colorI++] = ((float) (color_back >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;
        cubeColors[colorI++] = ((float) (color_back >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_back & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        //left
        cubeVertecis[index++] = xMin;
        // The left face lies in x = xMin, at vertex offsets + 54 to + 71 and color offsets + 72 to
        // + 95. Its triangles share the diagonal from (yMin,zMin) to (yMax,zMax).
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMin;
        cubeColors[colorI++] = ((float) (color_left >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMin;
        cubeColors[colorI++] = ((float) (color_left >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMin;
        cubeColors[colorI++] = ((float) (color_left >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        // the remaining left vertices are opaque
        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMin;
        cubeColors[colorI++] = ((float) (color_left >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left & 0xFF) / (float) 0xFF);
        // These three alphas, at colorPositon + 87, + 91 and + 95, are written as the literal 1
        // rather than from colorAlpha. A change to colorAlpha therefore does not reach them.
        cubeColors[colorI++] = 1;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMin;
        cubeColors[colorI++] = ((float) (color_left >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = 1;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMin;
        cubeColors[colorI++] = ((float) (color_left >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_left & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = 1;

        //top
        cubeVertecis[index++] = xMin;
        // The top face lies in y = yMax, at vertex offsets + 72 to + 89 and color offsets + 96 to
        // + 119. Its triangles share the diagonal from (xMin,zMax) to (xMax,zMin).
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMax;
        cubeColors[colorI++] = ((float) (color_top >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMax;
        cubeColors[colorI++] = ((float) (color_top >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMax;
        cubeColors[colorI++] = ((float) (color_top >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMax;
        cubeColors[colorI++] = ((float) (color_top >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMax;
        cubeColors[colorI++] = ((float) (color_top >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMax;
        cubeColors[colorI++] = ((float) (color_top >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_top & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        //bottom
        cubeVertecis[index++] = xMax;
        // The bottom face lies in y = yMin, at vertex offsets + 90 to + 107 and color offsets +
        // 120 to + 143. Its triangles share the diagonal from (xMax,zMax) to (xMin,zMin).
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMin;
        cubeColors[colorI++] = ((float) (color_bottom >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMin;
        cubeColors[colorI++] = ((float) (color_bottom >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMin;
        cubeColors[colorI++] = ((float) (color_bottom >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMin;
        cubeColors[colorI++] = ((float) (color_bottom >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMin;
        cubeColors[colorI++] = ((float) (color_bottom >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = colorAlpha;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMin;
        cubeColors[colorI++] = ((float) (color_bottom >> 16 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom >> 8 & 0xFF) / (float) 0xFF);
        cubeColors[colorI++] = ((float) (color_bottom & 0xFF) / (float) 0xFF);
        // After this write index sits at position + 108 and colorI at colorPositon + 144. Both
        // cursors are local and not returned, so a caller packing cubes back to back advances its
        // own offsets by 108 and 144.
        cubeColors[colorI++] = colorAlpha;
    }

    public int getId() {
        return id;
    }

    /**
     * Only the stored id changes; no array entry is touched, and a later setCube keeps this value.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the Point most recently created, or null after the no-argument constructor until
     * setCube runs. setCube assigns a new Point rather than changing the old one, so a reference
     * taken earlier keeps the old center, unlike the bound arrays from getxS.
     */
    public Geometry.Point getCenterPoint() {
        return centerPoint;
    }

    /**
     * Rewrites the 108 position floats and 108 normal floats from position, in the full
     * constructor's face and corner order, leaving colors and id alone. Called with the offset the
     * cube was built at, its existing color entries still pair with the new corners; any other
     * offset overwrites whatever lies there. Length and null rules match the constructor. Bounds
     * and center are updated before the first array write, so a failing write leaves them already
     * changed.
     */
    public void setCube(float[] cubeVertecis, float[] cubeNormal, int position, float xCenter, float yCenter, float zCenter, float width, float height, float deep) {
        centerPoint = new Geometry.Point(xCenter, yCenter, zCenter);
        // normals are written at the same positions as the vertices
        int i = position;
        // Same half-extent rule as the constructor. It writes into the existing xS, yS and zS
        // arrays rather than new ones, so arrays fetched earlier through the getters see the new
        // bounds.
        float xMin = xCenter - width / 2;
        xS[0] = xMin;
        float xMax = xCenter + width / 2;
        xS[1] = xMax;
        float yMin = yCenter - height / 2;
        yS[0] = yMin;
        float yMax = yCenter + height / 2;
        yS[1] = yMax;
        float zMin = zCenter - deep / 2;
        zS[0] = zMin;
        float zMax = zCenter + deep / 2;
        zS[1] = zMax;
        // Starts at the same value as the normal cursor i, keeping the two arrays in step write
        // for write.
        int index = position;

        //front
        cubeVertecis[index++] = xMax;
        // Faces follow at the constructor's offsets: front + 0, right + 18, back + 36, left + 54,
        // top + 72, bottom + 90. Reordering any block would pair one face's colors with another
        // face's corners.
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = zMin;

        //right
        cubeVertecis[index++] = xMax;
        // The right face, x = xMax, starts at position + 18 as in the constructor, so the color
        // block at colorPositon + 24 still belongs to it.
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMax;

        //back
        cubeVertecis[index++] = xMin;
        // The back face, z = zMax, starts at position + 36, matching the color block at
        // colorPositon + 48.
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = zMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = zMax;

        //left
        cubeVertecis[index++] = xMin;
        // The left face, x = xMin, starts at position + 54 and matches colors from colorPositon +
        // 72, including the three vertices whose alpha was written as 1.
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = xMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = xMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = xMin;

        //top
        cubeVertecis[index++] = xMin;
        // The top face, y = yMax, starts at position + 72, matching the color block at
        // colorPositon + 96.
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMax;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMax;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMax;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = yMax;
        cubeNormal[i++] = yMax;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMax;

        //bottom
        cubeVertecis[index++] = xMax;
        // The bottom face, y = yMin, starts at position + 90, matching the color block at
        // colorPositon + 120.
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMin;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMin;
        cubeNormal[i++] = yMin;

        cubeVertecis[index++] = xMax;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMax;
        cubeNormal[i++] = yMin;

        cubeVertecis[index++] = xMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = yMin;
        cubeNormal[i++] = yMin;
        cubeVertecis[index++] = zMin;
        // The last write leaves index at position + 108. Nothing is returned, so callers keep
        // track of offsets themselves.
        cubeNormal[i++] = yMin;
    }

    /**
     * The body is empty: calling it changes neither this cube nor any array.
     */
    public void draw() {
    }
}
