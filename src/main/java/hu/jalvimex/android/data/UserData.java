/*
 * Keeps app-wide game and settings state in static fields that any class can read and write; it
 * has no instances. CubeScoreDS.storeScore reads level, mode, step, time and init, and writes
 * newRecord, badInit, oldTime and oldStep. Ch.ch folds userid into its checksum. getScoresTable
 * sets hasUpload. Values last only as long as the process, and nothing synchronises access.
 */
package hu.jalvimex.android.data;

import android.net.Uri;

import java.util.Date;

public class UserData {

	static int userid = 0;
	/**
	 * CubeScoreDS reads this field directly as well as through getStep, and storeScore may cap it
	 * at 999.
	 */
	static int step = 0;
	/**
	 * Elapsed solve time in milliseconds, as formatted by Ch.formatTime; storeScore caps values
	 * above 1000000000 to 999999999.
	 */
	static long time = 0L;
	static int level = 0;
	static int mode = 0;
	static String name;
	static String password;
	static String init;
	static boolean badInit;
	/**
	 * Best stored time for the current level and mode, set by storeScore; it is zero when no
	 * stored row exists.
	 */
	static long oldTime;
	/**
	 * Best stored step count, zeroed alongside oldTime when no row exists.
	 */
	static int oldStep;
	static boolean wifiOnly;
	/**
	 * True after getScoresTable finds at least one cp row with sent = 0.
	 */
	static boolean hasUpload;
	static boolean vibrate;
	static boolean signal;
	static int pushPullScale;
	static int rollingScale;
	static boolean practis;
	static boolean practiceMix;
	static Uri uriToShare;
	static boolean rating = false;
	/**
	 * Stays null until setRegistration is called.
	 */
	static Long registration = null;
	
	public static Long getRegistration() {
		return registration;
	}

	public static void setRegistration(Long registration) {
		// A value of 0 is replaced by the current time minus 86,400,000 ms, one day earlier; any
		// other value is stored as given.
		UserData.registration = registration == 0 ? new Date().getTime() - 24 * 3600 * 1000: registration;
	}
	
	public static boolean isRating() {
		return rating;
	}

	public static void setRating(boolean rating) {
		UserData.rating = rating;
	}
	
	public static Uri getUriToShare() {
		return uriToShare;
	}

	public static void setUriToShare(Uri uriToShare) {
		UserData.uriToShare = uriToShare;
	}

	public static boolean isPracticeMix() {
		return practiceMix;
	}

	public static void setPracticeMix(boolean practiceMix) {
		UserData.practiceMix = practiceMix;
	}

	public static boolean isPractis() {
		return practis;
	}

	public static void setPractis(boolean practis) {
		UserData.practis = practis;
	}

	public static int getRollingScale() {
		return rollingScale;
	}

	public static void setRollingScale(int rollingScale) {
		UserData.rollingScale = rollingScale;
	}

	public static int getPushPullScale() {
		return pushPullScale;
	}

	public static void setPushPullScale(int pushPullScale) {
		UserData.pushPullScale = pushPullScale;
	}

	public static boolean isSignal() {
		return signal;
	}

	public static void setSignal(boolean signal) {
		UserData.signal = signal;
	}

	public static boolean isVibrate() {
		return vibrate;
	}

	public static void setVibrate(boolean vibrate) {
		UserData.vibrate = vibrate;
	}

	public static boolean isHasUpload() {
		return hasUpload;
	}

	public static void setHasUpload(boolean hasUpload) {
		UserData.hasUpload = hasUpload;
	}

	public static long getOldTime() {
		return oldTime;
	}

	public static void setOldTime(long oldTime) {
		UserData.oldTime = oldTime;
	}

	public static int getOldStep() {
		return oldStep;
	}

	public static void setOldStep(int oldStep) {
		UserData.oldStep = oldStep;
	}

	public static boolean isBadInit() {
		return badInit;
	}

	public static void setBadInit(boolean badInit) {
		UserData.badInit = badInit;
	}

	static long startTime;

	public static long getStartTime() {
		return startTime;
	}

	public static void setStartTime(long startTime) {
		UserData.startTime = startTime;
	}

	public static boolean isWifiOnly() {
		return wifiOnly;
	}

	public static void setWifiOnly(boolean wifiOnly) {
		UserData.wifiOnly = wifiOnly;
	}

	public static int getUserid() {
		return userid;
	}

	public static void setUserid(int userid) {
		UserData.userid = userid;
	}

	static boolean inGame;
	static boolean solved;
	/**
	 * Written by storeScore: cleared at the start, then set for a first or better result.
	 */
	static boolean newRecord;


	public static boolean isInGame() {
		return inGame;
	}

	public static void setInGame(boolean inGame) {
		UserData.inGame = inGame;
	}

	public static boolean isSolved() {
		return solved;
	}

	public static void setSolved(boolean solved) {
		UserData.solved = solved;
	}

	public static boolean isNewRecord() {
		return newRecord;
	}

	public static void setNewRecord(boolean newRecord) {
		UserData.newRecord = newRecord;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		UserData.mode = mode;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		UserData.password = password;
	}

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		UserData.name = name;
	}

	public static String getInit() {
		return init;
	}

	public static void setInit(String init) {
		UserData.init = init;
	}

	public static int getLevel() {
		return level;
	}

	public static void setLevel(int level) {
		UserData.level = level;
	}

	public static int getStep() {
		return step;
	}

	public static void setStep(int step) {
		UserData.step = step;
	}

	public static long getTime() {
		return time;
	}

	public static void setTime(long time) {
		UserData.time = time;
	}
}
