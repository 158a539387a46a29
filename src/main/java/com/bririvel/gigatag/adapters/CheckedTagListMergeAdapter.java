package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.BleTag;

import java.util.List;

/**
 * Tag list adapter that adds a selection checkbox to each tag row and counts the selected tags.
 */
public class CheckedTagListMergeAdapter extends TagListMergeAdapter {

    private CheckboxCheckedListener mListener;

    public CheckedTagListMergeAdapter(Context context,
                                      List<BleTag> mBleBeacons) {
        super(context, mBleBeacons);
    }

    @Override
    public View getView(int sectionIndex, View view, ViewGroup viewGroup) {
        View resultView = super.getView(sectionIndex, view, viewGroup);

        // Type 1 rows stay as the superclass built them. Type 2 rows get the checkbox only when
        // their tag holds a ViewHolder.
        switch (getItemViewType(sectionIndex)) {

            case 1:
                // nothing to do for this view type
                break;
            case 2:
                if(resultView.getTag() instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) resultView.getTag();
                    processNormalView(holder, resultView, sectionIndex);
                }
                break;
            default:
                Log.d(CheckedTagListMergeAdapter.class.getSimpleName(), "default case view type");
                break;
        }

        return resultView;
    }

    private void processNormalView(final ViewHolder holder, View resultView, int sectionIndex) {
        // The checkbox is looked up once per view and kept in its holder for reuse.
        if(holder.selectedCheckBox == null) {
            holder.selectedCheckBox = (CheckBox) resultView.findViewById(R.id.tag_checkbox);
        }
        final BleTag tag = (BleTag) getItem(sectionIndex);

        holder.selectedCheckBox.setVisibility(View.VISIBLE);
        // Checked state is reset from the tag on every bind, since views are recycled.
        holder.selectedCheckBox.setChecked(tag.isSelected());

        // A click listener, not a check-change one, so the setChecked above never counts as a
        // user's choice. It is replaced on each bind to refer to the current tag.
        View.OnClickListener itemClickListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                boolean isChecked = holder.selectedCheckBox.isChecked();
                tag.setSelected(isChecked);
                if (mListener != null) {
                    mListener.checkboxStatusChanged(isChecked);
                }
            }
        };
        holder.selectedCheckBox.setOnClickListener(itemClickListener);
    }

    public int getSelectedTagsCount() {
        int count = 0;
        for (BleTag bleTag : getmBleBeacons()) {
            if (bleTag.isSelected())
                count++;
        }
        // Counted from the tags' own selection flags, so tags selected before binding count too.
        Log.e("", "Selected Tags count : " + count);
        return count;
    }

    /**
     * Reads the tags' own selection flags rather than the click counter.
     */
    public boolean areAllTagsDeselected() {
        for (BleTag bleTag : getmBleBeacons()) {
            if (bleTag.isSelected())
                return false;
        }
        return true;
    }

    public void setListener(CheckboxCheckedListener listener) {
        this.mListener = listener;
    }

    public interface CheckboxCheckedListener {
        public void checkboxStatusChanged(boolean isSelected);
    }
}
