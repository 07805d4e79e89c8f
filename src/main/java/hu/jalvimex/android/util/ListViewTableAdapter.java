/*
 * Feeds a list view from a list of maps, one row per map. The row layout id, four text view ids
 * and four map keys come from a ViewHolder. Each row is inflated once and then reused through a
 * tag that keeps its four text views. Values in columns two to four that start with "*" are shown
 * without the marker in pink; all other values are shown in yellow.
 */
package hu.jalvimex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class represents the table list
 */
public class ListViewTableAdapter extends BaseAdapter {
	private ViewHolder viewHolder;
	/**
	 * Kept as given, not copied, so the caller's later edits change what getCount and getView
	 * return.
	 */
	public ArrayList<HashMap> list;
	/**
	 * Used only for its context, to reach the layout inflater.
	 */
	View view;

	/**
	 * constructor
	 * 
	 * @param view
	 * @param list
	 * @param viewHolder
	 */
	public ListViewTableAdapter(View view, ArrayList<HashMap> list,
			ViewHolder viewHolder) {
		this.view = view;
		this.list = list;
		this.viewHolder = viewHolder;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		RowViewHolder holder;
		String work;
		// No view to recycle: inflate the row and find its four text views once, storing them in
		// the tag for later reuse.
		if (inView == null) {
			LayoutInflater li = (LayoutInflater) view.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inView = li.inflate(viewHolder.tableLayoutId, null);
			holder = new RowViewHolder();
			holder.tableView1 = (TextView) inView
					.findViewById(viewHolder.textViewIds[0]);
			holder.tableView2 = (TextView) inView
					.findViewById(viewHolder.textViewIds[1]);
			holder.tableView3 = (TextView) inView
					.findViewById(viewHolder.textViewIds[2]);
			holder.tableView4 = (TextView) inView
					.findViewById(viewHolder.textViewIds[3]);

			inView.setTag(holder);
		} else {
			// A recycled row reuses the text views found when it was first inflated.
			holder = (RowViewHolder) inView.getTag();
		}
		HashMap map = list.get(pos);
		// The first column is shown as is; the map must hold String values under these keys.
		holder.tableView1.setText((String) map.get(viewHolder.keys[0]));
		work = (String) map.get(viewHolder.keys[1]);
		// A missing key gives null, and startsWith then throws. Example: "*12" shows "12" in pink,
		// while "12" stays yellow.
		if (work.startsWith("*")) {// marked value: strip marker, highlight
			holder.tableView2.setText(work.substring(1));
			holder.tableView2.setTextColor(Color.rgb(255, 128, 192));
		} else {
			holder.tableView2.setText(work);
			// The color is set in both branches because a recycled row keeps the color from its
			// previous value.
			holder.tableView2.setTextColor(Color.rgb(255, 255, 0));
		}
		work = (String) map.get(viewHolder.keys[2]);
		if (work.startsWith("*")) {// marked value: strip marker, highlight
			holder.tableView3.setText(work.substring(1));
			holder.tableView3.setTextColor(Color.rgb(255, 128, 192));
		} else {
			holder.tableView3.setText(work);
			holder.tableView3.setTextColor(Color.rgb(255, 255, 0));
		}
		work = (String) map.get(viewHolder.keys[3]);
		if (work.startsWith("*")) {// marked value: strip marker, highlight
			holder.tableView4.setText(work.substring(1));
			holder.tableView4.setTextColor(Color.rgb(255, 128, 192));
		} else {
			holder.tableView4.setText(work);
			holder.tableView4.setTextColor(Color.rgb(255, 255, 0));
		}
		return inView;
	}

	/**
	 * Caches the four found text views of one inflated row.
	 */
	private class RowViewHolder {
		TextView tableView1;
		TextView tableView2;
		TextView tableView3;
		TextView tableView4;

	}
}
