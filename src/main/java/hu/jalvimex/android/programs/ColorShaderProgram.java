/*
 * Wraps one GLES 2.0 shader program built from the simple vertex and fragment shader resources. It
 * looks up the locations of its matrix uniforms and its position, color and normal attributes
 * once, at construction, so draw code can bind vertex data and upload a matrix without repeated
 * lookups.
 */
package hu.jalvimex.android.programs;

import android.content.Context;
import android.opengl.GLES20;

import hu.jalvimex.cubepuzledemo.R;

public class ColorShaderProgram extends ShaderProgram {
	// Uniform locations
	private int uViewProjectionMatrix, uViewMatrix, uLightPosition;

	// Attribute locations
	private int aPositionLocation;
	private int aColorLocation;
	private int aCubesNormal;

	public ColorShaderProgram(Context context) {
		// The lookups below read the inherited program handle, so they rely on the superclass
		// having built the program first.
		super(context, R.raw.simple_vertex_shader, R.raw.simple_fragment_shader);
		// Retrieve uniform locations for the shader program
		uViewProjectionMatrix = GLES20.glGetUniformLocation(program,
				"u_MVPMatrix");
		uViewMatrix = GLES20.glGetUniformLocation(program, "u_MVMatrix");

		// Retrieve attribute locations for the shader program
		aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
		aColorLocation = GLES20.glGetAttribLocation(program, "a_Color");
		// GL returns -1 for any name that is not an active variable of the linked program.
		aCubesNormal = GLES20.glGetAttribLocation(program, "a_Normal");
	}

	public void setUniforms(float[] matrix) {
		// Sends one 4x4 matrix, not transposed, starting at index 0 of the array; GL applies it to
		// whichever program is currently in use.
		GLES20.glUniformMatrix4fv(uViewProjectionMatrix, 1, false, matrix, 0);
	}

	public int getPositionAttributeLocation() {
		return aPositionLocation;
	}

	public int getColorAttributeLocation() {
		return aColorLocation;
	}
}
