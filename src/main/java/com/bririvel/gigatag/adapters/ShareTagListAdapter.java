/*
 * Adapter that lists the people a tag is shared with. Each row shows the member's name and,
 * depending on the share status, a status label. The label is hidden for a plain member, shown in
 * orange as the owner, or shown in red as pending. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.SharedTagData;

import java.util.List;

/**
 * Defines the List Adapter for displaying the information of persons with whom the current BLE tag is shared.
 */
public class ShareTagListAdapter extends ArrayAdapter<SharedTagData> {

    /**
     * Used to resolve the label colours and strings for each status.
     */
    private Context ctx;
    /**
     * Constructor for ListView adapter.
     * @param context Context object
     * @param listSharedBleTags List of BLE Tags
     */
    public ShareTagListAdapter(Context context, List<SharedTagData> listSharedBleTags) {
        // The row layout and the name view id go to ArrayAdapter, but getView below binds each row
        // itself.
        super(context, R.layout.list_share_tag_row, R.id.added_member_name, listSharedBleTags);
        this.ctx = context;
    }

    /**
     * Looks up a row's two text views once, when the row is inflated.
     */
    private static class ViewHolder {
        TextView memberName;
        TextView memberShareStatus;

        public ViewHolder(View view) {
            this.memberName = (TextView)view.findViewById(R.id.added_member_name);
            this.memberShareStatus = (TextView)view.findViewById(R.id.txt_share_status);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        if (row == null) {
            // Inflated against the parent without attaching it, so the parent's layout parameters
            // apply while the list adds the row itself.
            row = (LayoutInflater.from(getContext())).inflate(R.layout.list_share_tag_row, parent, false);
            viewHolder = new ViewHolder(row);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        SharedTagData listItem = getItem(position);

        viewHolder.memberName.setText(listItem.getMemberName());

        // Each case sets visibility explicitly because rows are recycled. A label left visible by
        // an owner or pending row must be hidden again when the row is reused for a plain member.
        switch (listItem.getStatus()) {
            case MEMBER:
                // GONE also removes the label's space, so a member row shows only the name.
                viewHolder.memberShareStatus.setVisibility(View.GONE);
                break;
            case OWNER:
                viewHolder.memberShareStatus.setVisibility(View.VISIBLE);
                viewHolder.memberShareStatus.setTextColor(ctx.getResources().getColor(R.color.orange));
                viewHolder.memberShareStatus.setText(ctx.getString(R.string.owner));
                break;
            case PENDING:
                viewHolder.memberShareStatus.setVisibility(View.VISIBLE);
                viewHolder.memberShareStatus.setTextColor(ctx.getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.memberShareStatus.setText(ctx.getString(R.string.pending));
                break;
            default:
                Log.d(getClass().getName(), "getView(): Inside default case");
        }

        return row;
    }
}
