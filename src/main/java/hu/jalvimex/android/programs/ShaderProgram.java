/*
 * Turns two shader sources kept as raw resources into one linked GL program: the constructor reads
 * each text whole, compiles it as a vertex or fragment shader, attaches both and links them. Every
 * call needs a current GL context, so a subclass must be built on the rendering thread, and
 * useProgram must run before a draw sets uniforms.
 */
package hu.jalvimex.android.programs;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Base of the shader programs: reads the vertex and fragment shader texts from raw resources,
 * compiles and links them into program.
 */
public abstract class ShaderProgram {
	protected final int program;

	protected ShaderProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, readText(context, vertexShaderResourceId)));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, readText(context, fragmentShaderResourceId)));
		GLES20.glLinkProgram(program);
	}

	public void useProgram() {
		GLES20.glUseProgram(program);
	}

	private static int compileShader(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static String readText(Context context, int resourceId) {
		try (InputStream in = context.getResources().openRawResource(resourceId);
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// resource as one token; an empty resource has no token and next() throws.
			return scanner.useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new RuntimeException("Could not read shader " + resourceId, e);
		}
	}
}
