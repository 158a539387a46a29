/*
 * Adapter that shows each tag group as a row with its name and a status icon. The icon is green
 * when every tag is online, grey when every tag is offline, and blue when both states are present.
 * Rows are recycled: the ViewHolder kept in the view's tag spares repeated view lookups.
 */
package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.TagGroup;

import java.util.List;

/**
 * Group List Adapter
 *
 */
public class GroupListAdapter extends ArrayAdapter<TagGroup> {

	private Context context;

	public GroupListAdapter(Context context, List<TagGroup> objects) {
		super(context, R.layout.list_header_view, objects);
		this.context = context;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagGroup group = getItem(position);
        ViewHolder viewHolder = null;
        if (group == null) {
            return null;
        }
        // A fresh row inflates the layout and looks up its two views once. A recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_header_view, null);
            viewHolder = new ViewHolder();
            viewHolder.textview = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.groupImageView = (ImageView) convertView.findViewById(R.id.tag_group_status_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textview.setText(group.getGroupName());

        // The icon is set on every bind, so a recycled row shows the current group's status.
        switch (group.getGroupStatus()) {
            case ALL_ONLINE:
                viewHolder.groupImageView.setImageResource(R.drawable.green_icon);
                break;
            case ALL_OFFLINE:
                viewHolder.groupImageView.setImageResource(R.drawable.grey_icon);
                break;
            case BOTH:
                viewHolder.groupImageView.setImageResource(R.drawable.blue_icon);
                break;
        }
        return convertView;
    }

	/**
	 * Caches a row's child views so that findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
        TextView textview;
        ImageView groupImageView;
	}
}
