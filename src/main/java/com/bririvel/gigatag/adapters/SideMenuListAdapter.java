/*
 * Side menu adapter in which each label is paired with the icon at the same index in a TypedArray.
 * Entries are hidden according to login state. Non-registered users do not see edit account and
 * logout, and registered users do not see login. Hidden entries are replaced with a bare View
 * instead of being removed, so positions still match the icon array.
 */
package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.utils.OptionalLoginUtil;

/**
 * SideMenuAdapter
 *
 */
public class SideMenuListAdapter extends ArrayAdapter<String> {

	private TypedArray icons;
	private Context context;
	private String[] text;
	private OptionalLoginUtil optionalLoginUtil;

	public SideMenuListAdapter(Context context, String[] text,
			TypedArray icons) {
		super(context, R.layout.list_section_header_layout, text);
		this.context = context;
		// Cloned so that later changes to the caller's array do not alter the labels. The labels
		// and the icons must stay in the same order.
		this.text = text.clone();
		this.icons = icons;
		optionalLoginUtil = new OptionalLoginUtil(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Labels are matched against string resources, so the check follows the current language's
		// text.
		if(optionalLoginUtil.isNonRegisteredUser()) {
			if (text[position].equals(context.getResources().getString(R.string.edit_account_menu)) ||
			text[position].equals(context.getResources().getString(R.string.logout_menu))) {
				View row = new View(context);
				return row;
			} else {
				return setRowData(position, text[position]);
			}
		} else {
			if(text[position].equals(context.getResources().getString(R.string.btn_login))) {
				View row = new View(context);
				return row;
			} else {
				return setRowData(position, text[position]);
			}
		}
	}

	private View setRowData(int position, String itemText) {
		View row = LayoutInflater.from(context).inflate(
				R.layout.list_section_header_layout, null);
		TextView headerText = (TextView) row
				.findViewById(R.id.section_header_text);
		headerText.setText(itemText);
		// The icon is taken from the same position as the label and drawn at the start of the
		// text.
		headerText.setCompoundDrawablesWithIntrinsicBounds(
				icons.getResourceId(position, -1), 0, 0, 0);
		headerText.setTextColor(context.getResources().getColor(
				android.R.color.black));
		return row;
	}

}
