/*
 * Holds one row of the cpbad table; getBadMixes builds each instance in the query's column order
 * (id, level, mode, init, sent, steps), and updateBads uses only its id to delete that row.
 */
package hu.jalvimex.android.data;

public class BadMix  {
	
	Integer id;
	Short level;
	Short mode;
	String init;
	Integer sent;
	Short steps;
	
	public Short getSteps() {
		return steps;
	}
	public void setSteps(Short steps) {
		this.steps = steps;
	}
	/**
	 * Takes primitive id, level, mode and sent and autoboxes them into the wrapper fields, while
	 * steps arrives already boxed.
	 */
	public BadMix(int id, short level, short mode, String init, int sent, Short steps) {
		super();
		this.id = id;
		this.level = level;
		this.mode = mode;
		this.init = init;
		this.sent = sent;
		this.steps = steps;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Short getLevel() {
		return level;
	}
	public void setLevel(Short level) {
		this.level = level;
	}
	public Short getMode() {
		return mode;
	}
	public void setMode(Short mode) {
		this.mode = mode;
	}
	public String getInit() {
		return init;
	}
	public void setInit(String init) {
		this.init = init;
	}
	public Integer getSent() {
		return sent;
	}
	public void setSent(Integer sent) {
		this.sent = sent;
	}

}
