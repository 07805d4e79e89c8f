/*
 * Holds one constant boolean flag, ON, set here to false.
 */
package hu.jalvimex.android.util;

public class LoggerConfig {
	public static final boolean ON = false;
}
