/*
 * Builds the map-marker visuals for a BLE tag in two forms: a compact LayerDrawable from the
 * public getCustomTagBitmap, and an inflated zoom overlay view from getCustomMarkerZoomView. Both
 * forms count a tag as in range whenever BleTagUtil reports any status other than DISCONNECTED.
 * That flag picks a green or grey border and the in-range or out-of-range fallback and share
 * icons. A supplied bitmap replaces the fallback icon. The share icon appears only when
 * BackendUtil.isTagShared accepts the tag against memberCountForTags, which the constructor and
 * setter replace, so callers should refresh it before building markers.
 */
package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleTagUtil;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.StringUtils;
import com.google.android.gms.maps.GoogleMap;

import java.util.Map;

public class TagMarkerAdapter {
	private Map<Long, Integer> memberCountForTags;
	private Context mContext;
	/**
	 * Size in dp; the constructor converts it to pixels once for the current screen.
	 */
	private static final int ZOOM_VIEW_SIZE = 200;
	/**
	 * Pixel width and height of the square zoom overlay, and of the tag bitmap requested for it.
	 */
	private int zoomViewSize;

	public enum RangeStatus {
		IN_RANGE, OUT_RANGE, CLOUD_CONNECTED, CLOUD_DISCONNECTED, NONE
	};

	public TagMarkerAdapter(Context context, GoogleMap map, Map<Long, Integer> theMemberCountForTags) {
		mContext = context;
		memberCountForTags = theMemberCountForTags;
		zoomViewSize = (int) ImageUtil.convertDpToPixel(ZOOM_VIEW_SIZE, mContext);

	}

	public Map<Long, Integer> getMemberCountForTags() {
		return memberCountForTags;
	}

	public void setMemberCountForTags(Map<Long, Integer> theMemberCountForTags) {
		this.memberCountForTags = theMemberCountForTags;
	}

	/**
	 * Each call inflates a fresh overlay through a new ViewHolder, so views are never reused
	 * between calls; a null tag returns null before anything is inflated.
	 */
	public View getCustomMarkerZoomView(BleTag tag) {
		View view = null;
		if (tag == null)
			return null;
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.overlayParentLayout.setLayoutParams(new RelativeLayout.LayoutParams(zoomViewSize, zoomViewSize));
		// The bitmap is keyed by the tag's device address; a null bitmap makes the builder below
		// fall back to the locate icons.
		Bitmap bm = ImageUtil.getTagBitmap(tag.getgTagDefinition().getBdAddr(), zoomViewSize, zoomViewSize);
		view = getCustomTagBitmap(tag, bm, viewHolder);
		return view;
	}

	/**
	 * Builds the compact marker by restyling layers of the marker_drawable layer list, replacing
	 * the tag_image and tag_share_image layers.
	 */
	public LayerDrawable getCustomTagBitmap(BleTag tag, Bitmap bitmap) {
		boolean isInRange = false;
		if (BleTagUtil.calculateTagStatus(tag) != BleTagUtil.BleTagStatus.DISCONNECTED) {
			isInRange = true;
		}
		// mutate() gives this drawable its own state, so the stroke and layer changes below do not
		// leak into other drawables loaded from the same resource.
		LayerDrawable parentDrawable = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.marker_drawable)
				.mutate();

		final GradientDrawable tagBorder = (GradientDrawable) parentDrawable
				.findDrawableByLayerId(R.id.marker_background);
		tagBorder.setStroke((int) ImageUtil.convertDpToPixel(2, mContext), isInRange ? mContext.getResources().getColor(
				R.color.green) : mContext.getResources().getColor(R.color.border_grey));

		Drawable tagImage = null;
		if (bitmap != null) {
			// The dimension comes back in pixels and is divided by density, so a value of 16 px on
			// a 2.0-density screen gives a radius of 8.
			int radius = (int) (mContext.getResources().getDimension(R.dimen.custom_tag_corner_radius) / mContext.getResources().getDisplayMetrics().density);
			Bitmap image = ImageUtil.getRoundedCornerBitmap(bitmap, radius, mContext);
			tagImage = new BitmapDrawable(mContext.getResources(), image);
		} else {
			tagImage = mContext.getResources()
					.getDrawable(isInRange ? R.drawable.immediate : R.drawable.out_of_range);
		}
		parentDrawable.setDrawableByLayerId(R.id.tag_image, tagImage);

		if (BackendUtil.isTagShared(mContext, memberCountForTags, tag)) {
			Drawable tagShareImage = mContext.getResources().getDrawable(
					isInRange ? R.drawable.icon_share_in_range : R.drawable.icon_share_not_in_range);
			parentDrawable.setDrawableByLayerId(R.id.tag_share_image, tagShareImage);
		} else {
			// The share layer is always replaced, with a transparent drawable when the tag is not
			// shared, so the layer never keeps an icon from the resource.
			Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
			parentDrawable.setDrawableByLayerId(R.id.tag_share_image, transparentDrawable);
		}

		return parentDrawable;

	}

	/**
	 * Fills the overlay's labels, image, share icon and border from the tag's status and returns
	 * the inflated root view.
	 */
	private View getCustomTagBitmap(BleTag tag, Bitmap bitmap, ViewHolder viewHolder) {

		boolean isInRange = false;
		if (BleTagUtil.calculateTagStatus(tag) != BleTagUtil.BleTagStatus.DISCONNECTED) {
			isInRange = true;

		}
		String tagDesc = null;
		// Statuses other than the three handled leave tagDesc null, and that null is passed to
		// setText.
		switch (BleTagUtil.calculateTagStatus(tag)) {
		case CONNECTED_TO_OTHER:
			tagDesc = StringUtils.getConnectedToOtherText(mContext, tag);
			break;
		case DISCONNECTED:

			tagDesc = StringUtils.getDisconnectedText(mContext, BleTagUtil.lastDisconnectTimestamp(tag));
			break;
		case CONNECTED:
			tagDesc = mContext.getString(R.string.label_tag_list_desc_tag_in_range);
			break;
		default:
			break;
		}

		viewHolder.beaconStrengthText.setText(tagDesc);
		viewHolder.beaconFriendlyName.setText(tag.getFriendlyName());
		Drawable tagImage = null;
		// The share icon's existing layout params are changed in place; a photo uses the
		// marker_custom_tag_margin margin, the fallback icon the custom_profile_padding margin.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.shareImage.getLayoutParams();

		if (bitmap != null) {
			tagImage = new BitmapDrawable(mContext.getResources(), bitmap);
			int margin = (int) mContext.getResources().getDimension(R.dimen.marker_custom_tag_margin);
			lp.setMargins(0, 0, margin, margin);
			// Only a real photo is stretched to fill the overlay; fallback icons keep their layout
			// size.
			viewHolder.tagView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		} else {
			tagImage = mContext.getResources()
					.getDrawable(isInRange ? R.drawable.locate_immediate : R.drawable.locate_outofrange);
			int margin = (int) mContext.getResources().getDimension(R.dimen.custom_profile_padding);
			lp.setMargins(0, 0, margin, margin);
		}

		if (BackendUtil.isTagShared(mContext, memberCountForTags, tag)) {

			Drawable tagShareImage = null;
			// Flat share icons are used over a photo, the regular ones over a fallback icon.
			if (bitmap != null) {
				tagShareImage = mContext.getResources().getDrawable(
						isInRange ? R.drawable.icon_share_in_range_flat : R.drawable.icon_share_not_in_range_flat);
			} else {
				tagShareImage = mContext.getResources().getDrawable(
						isInRange ? R.drawable.icon_share_in_range : R.drawable.icon_share_not_in_range);
			}
			viewHolder.shareImage.setBackground(tagShareImage);
			viewHolder.shareImage.setVisibility(View.VISIBLE);
		} else {

			// GONE, not INVISIBLE, so the hidden share icon takes no space in the layout.
			viewHolder.shareImage.setVisibility(View.GONE);
		}
		// Mutated for the same reason as marker_drawable above; the zoom border gets a 5 dp stroke
		// instead of 2 dp.
		GradientDrawable markerDrawable = (GradientDrawable) mContext.getResources().getDrawable(
				R.drawable.marker_drawable_zoom).mutate();
		markerDrawable.setStroke((int) ImageUtil.convertDpToPixel(5, mContext), isInRange ? mContext.getResources()
				.getColor(R.color.green) : mContext.getResources().getColor(R.color.border_grey));
		viewHolder.tagView.setImageDrawable(tagImage);
		viewHolder.markerBorder.setBackground(markerDrawable);

		// The BleTag is stored on the returned view, so whoever handles the view can recover which
		// tag it shows.
		viewHolder.zoomView.setTag(tag);
		return viewHolder.zoomView;
	}

	/**
	 * Inner, not static, because inflation needs the adapter's mContext; the layout is inflated
	 * without a parent, so the caller decides where it is attached.
	 */
	class ViewHolder {
		View zoomView;
		ImageView tagView;
		ImageView shareImage;
		TextView beaconFriendlyName;
		TextView beaconStrengthText;
		RelativeLayout overlayParentLayout;
		ImageView markerBorder;

		public ViewHolder() {
			zoomView = LayoutInflater.from(mContext).inflate(R.layout.map_tag_overlay, null);
			tagView = (ImageView) zoomView.findViewById(R.id.custom_tag_view);
			shareImage = (ImageView) zoomView.findViewById(R.id.share_image);
			markerBorder = (ImageView) zoomView.findViewById(R.id.marker_border);
			beaconFriendlyName = (TextView) zoomView.findViewById(R.id.beacon_friendly_name);
			beaconStrengthText = (TextView) zoomView.findViewById(R.id.beacon_signal_strength);
			overlayParentLayout = (RelativeLayout) zoomView.findViewById(R.id.overlay_parent_layout);
		}
	}

}
