package com.bririvel.gigatag.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.activities.base.BaseMapLayoutActivity;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.BleTagUtil;
import com.bririvel.gigatag.utils.GoogleUtility;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.Collections;
import java.util.List;

import ralnelin.de.bririvel.wrapper.entities.TriggerLocation;

/**
 * Shows where an out-of-range tag (extra "tag") was seen last: the tag on the map, its image and
 * name and when it was last in range. The navigate view (its XML onClick is
 * onNavigationLayoutClick) starts navigation to that place.
 */
public class LastKnownLocationActivity extends BaseMapLayoutActivity {

	private BleTag tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentViewWithSideDrawer(R.layout.activity_last_known_location, false);
		setTitle(R.string.title_last_known_location);
		tag = getIntent().getParcelableExtra("tag");
		if (tag != null) {
			// The parcel leaves the tag's place out; the stored tag has it.
			List<BleTag> stored = dbDataSource.getTags(tag.getgTagDefinition().getBdAddr());
			if (!stored.isEmpty()) {
				tag = stored.get(0);
			}
			((TextView) findViewById(R.id.locate_header)).setText(tag.getFriendlyName());
			ImageUtil.setCustomImage((ImageView) findViewById(R.id.tag_image), false, R.drawable.out_of_range,
					tag.getgTagDefinition().getBdAddr());
			long lastSeen = BleTagUtil.lastDisconnectTimestamp(tag);
			if (lastSeen > 0) {
				((TextView) findViewById(R.id.last_seen_text)).setText(StringUtils.processTimeInMiliToString(this, lastSeen));
			}
		}
		setUpMap();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sendScreenView((GtagApplication) getApplication(), getString(R.string.name_last_location));
	}

	/**
	 * The cluster manager exists only once the map has loaded, so the tag is plotted here.
	 */
	@Override
	public void onMapLoaded() {
		super.onMapLoaded();
		if (tag != null) {
			plotSingleTagOnMap(Collections.singletonList(tag), 0, true);
		}
	}

	@Override
	public void onNavigationLayoutClick(View view) {
		if (tag != null) {
			TriggerLocation location = tag.getMostRecentConnectionLostAt();
			new GoogleUtility(this).startNavigationActivity(location.getLatitude(), location.getLongitude());
		}
	}
}
