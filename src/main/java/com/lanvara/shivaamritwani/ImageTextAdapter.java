/*
 * Adapter that fills each list row with a title and an image, taken from two parallel arrays at
 * the same position. A row is inflated from list_single only when no recycled view is offered. Its
 * child views are cached in a ViewHolder stored as the view's tag, so recycled rows skip the
 * findViewById lookups.
 */
package com.lanvara.shivaamritwani;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageTextAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	private final String[] items;
	/**
	 * Indexed by the same position as items, so it must hold at least as many entries as items.
	 */
	private final int[] images;

	public ImageTextAdapter(Activity activity, String[] items, int[] images) {
		super(activity, R.layout.list_single, items);
		this.activity = activity;
		this.items = items;
		this.images = images;
	}

	public static class ViewHolder {
		ImageView icon;
		TextView title;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.list_single, parent, false);

			holder = new ViewHolder();
			holder.icon = view.findViewById(R.id.lImg);
			holder.title = view.findViewById(R.id.lTxt);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.icon.setImageResource(images[position]);
		holder.title.setText(items[position]);

		return view;
	}
}
