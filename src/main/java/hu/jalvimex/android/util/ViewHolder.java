package hu.jalvimex.android.util;

import android.widget.TextView;

/**
 * Helper class table list handling
 */
public class ViewHolder {
	String[] keys;
	TextView[] textViews;
	int[] textViewIds;
	int tableLayoutId;
	boolean[] flags;

	/**
	 * Constructor
	 * 
	 * @param tableLayoutId
	 *            layout of one table row
	 * @param textViewIds
	 *            ids of the text views in the row
	 * @param keys
	 *            map keys of the shown values
	 * @param flags
	 */
	public ViewHolder(int tableLayoutId, int[] textViewIds, String[] keys,
			boolean[] flags) {
		super();
		textViews = new TextView[textViewIds.length];
		this.tableLayoutId = tableLayoutId;
		this.textViewIds = textViewIds;
		this.keys = keys;
		this.flags = flags;
	}
}
