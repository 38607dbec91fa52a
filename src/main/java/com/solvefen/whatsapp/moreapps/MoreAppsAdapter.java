/*
 * Binds MoreAppsModel items to row views for a list, reusing rows the list hands back. The id map
 * must hold an entry for each of the three keys, because its Integer values are unboxed into view
 * ids on every bind. The two colours start at 0 and are applied at each bind, so their setters
 * should run before the list shows.
 */
package com.solvefen.whatsapp.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import k.gcm.lib.model.MoreAppsModel;

/**
 * Shows each app as a row of the given layout: the views that the id map names under key_title,
 * key_desc and key_icon get its title, description and icon, or the default drawable where it
 * has no icon.
 */
public class MoreAppsAdapter extends ArrayAdapter<MoreAppsModel> {

	/**
	 * Kept as well as passed to the superclass, because getView inflates the row itself instead of
	 * relying on ArrayAdapter's own view.
	 */
	private final int layoutRes;
	private final Map<String, Integer> viewIds;
	private int defaultDrawableRes;
	private int colorTitle;
	private int colorDescription;

	public MoreAppsAdapter(Context context, int layoutRes, List<MoreAppsModel> data, Map<String, Integer> viewIds,
			int defaultDrawableRes) {
		super(context, layoutRes, data);
		this.layoutRes = layoutRes;
		this.viewIds = viewIds;
		this.defaultDrawableRes = defaultDrawableRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView still holds its previous item's data, but every field below is
		// set again on either branch, so nothing stale is left showing.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		MoreAppsModel app = getItem(position);

		TextView title = (TextView) view.findViewById(viewIds.get("key_title"));
		title.setText(app.getTitle());
		// Colours are applied on each bind, so a later setter call only affects rows bound after
		// it.
		title.setTextColor(colorTitle);
		TextView description = (TextView) view.findViewById(viewIds.get("key_desc"));
		description.setText(app.getDescription());
		description.setTextColor(colorDescription);
		ImageView icon = (ImageView) view.findViewById(viewIds.get("key_icon"));
		// The fallback reads the current defaultDrawableRes, which setDefaultDrawableRes may
		// change after construction.
		if (app.getIcon() != null)
			icon.setImageBitmap(app.getIcon());
		else
			icon.setImageResource(defaultDrawableRes);
		return view;
	}

	public void setColorTitle(int colorTitle) {
		this.colorTitle = colorTitle;
	}

	public void setColorDescription(int colorDescription) {
		this.colorDescription = colorDescription;
	}

	public void setDefaultDrawableRes(int defaultDrawableRes) {
		this.defaultDrawableRes = defaultDrawableRes;
	}
}
