package hu.jalvimex.android.data;

import java.io.Serializable;

/**
 * One row of the cp table (CubeDb): the best score kept for a level and mode. The time is in
 * milliseconds, init is the 27-character start state and init2 its check sum (Ch.ch).
 */
public class CubeDbData implements Serializable {
	private static final long serialVersionUID = 1L;
	int id;
	int level;
	int mode;
	long time;
	int steps;
	String init;
	long init2;
	int sent;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public String getInit() {
		return init;
	}
	public void setInit(String init) {
		this.init = init;
	}
	public long getInit2() {
		return init2;
	}
	public void setInit2(long init2) {
		this.init2 = init2;
	}
	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
}
