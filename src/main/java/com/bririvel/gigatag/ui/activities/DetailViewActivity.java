package com.bririvel.gigatag.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.activities.base.BaseMapLayoutActivity;
import com.bririvel.gigatag.ui.view.CircularProgressView;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.StringUtils;

/**
 * Class for displaying the last seen location details for the tag, based on
 * {@link BaseMapLayoutActivity} with an overlay of {@link CircularProgressView}.
 * 
 */
public class DetailViewActivity extends BaseMapLayoutActivity {

	/**
	 * Instance field to hold an instance to {@link BleTag}.
	 */
	private BleTag tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentViewWithSideDrawer(R.layout.activity_detail_layout, false);
		// With no "tag" extra, the details stay unset and the edit action does nothing.
		tag = getIntent().getParcelableExtra("tag");
		initializeLayoutComponents();

	}

	/***
	 * Method to set the tag details to different layout widgets.
	 */
	private void initializeLayoutComponents() {
		setScrubberImage(R.drawable.list_slider_handle, false);

		if (tag != null) {
			setTitle(tag.getFriendlyName());
			CircularProgressView customProgress = (CircularProgressView) findViewById(R.id.gtag_progress);
			TextView txtTagName = (TextView) findViewById(R.id.txt_tag_name);
			TextView txtTagStatus = (TextView) findViewById(R.id.txt_tag_status);
			TextView txtBatteryPercent = (TextView) findViewById(R.id.txt_battery_percent);
			ImageView imgRangeStatus = (ImageView) findViewById(R.id.img_range_status);
			// Progress is set to 0 just above, so each status choice below takes its zero branch:
			// out-of-range text, dark grey colour and the out-of-range indicator.
			customProgress.setProgress(0);
			txtTagName.setText(tag.getFriendlyName());
			txtTagStatus.setText(customProgress.getProgress() == 0 ? this.getResources().getString(R.string.tag_out_of_range_sub_desc) : this.getResources()
					.getString(R.string.tag_in_range));
			txtTagStatus
					.setTextColor(customProgress.getProgress() == 0 ? this.getResources().getColor(R.color.dark_grey) : this.getResources().getColor(
							R.color.green_finish_progress));
			imgRangeStatus.setImageResource(customProgress.getProgress() == 0 ? R.drawable.oor_indicator : R.drawable.in_range_indicator);
			txtBatteryPercent.setText(  "5 % ");
			// Setting navigation text
			setNavigatioLayoutText(R.string.last_seen_location_details);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Display edit button only if group is not selected
		// For Group view no editing is required
		// inflate default menu
		if (StringUtils.isEmpty(groupName)) {
			getMenuInflater().inflate(R.menu.menu_edit, menu);
			// Set the visibility of edit menu item
			MenuItem shareItem = menu.findItem(R.id.action_edit);
			shareItem.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Edit runs only when a tag was passed in. The item still goes to the base handler
		// afterwards.
		if (tag != null && item.getItemId() == R.id.action_edit) {
			Analytics.sendEvent((GtagApplication) getApplication(), "UserAction", "Select",
					getString(R.string.event_edit_tag_last_known_location), 1L);
			goToEditPage(tag);
		}
		return super.onOptionsItemSelected(item);
	}
}
