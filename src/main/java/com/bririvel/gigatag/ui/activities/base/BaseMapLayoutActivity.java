/*
 * Hosts a Google map above a scrolling details pane: the map gets a fixed share of the screen
 * height, moves at half speed as the pane scrolls, and a scrubber image and navigation bar are
 * pinned to the pane's top edge. A subclass must first call setBaseContentView or
 * setBaseContentViewWithSideDrawer, which inflate its layout and find the views, and then
 * setUpMap; clustering is only wired in onMapLoaded, and the plot methods return early until then.
 * Plotted tags pass through a cluster manager, and taps on clusters, markers or the location
 * marker open either a list dialog or one enlarged tag view. The fields isDialogDismiss,
 * dialogTagList and allTagsList carry the open list or enlarged view across replots, so an
 * enlarged view for a single tag is rebuilt after the map is cleared.
 */
package com.bririvel.gigatag.ui.activities.base;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.adapters.TagListMergeAdapter;
import com.bririvel.gigatag.adapters.TagMarkerAdapter;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.view.BleTagRenderer;
import com.bririvel.gigatag.utils.BleTagUtil;
import com.bririvel.gigatag.utils.GoogleUtility;
import com.bririvel.gigatag.utils.LocationUtils;
import com.bririvel.gigatag.utils.StringUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles its own touch, cluster, marker and location callbacks; it is registered as the listener
 * for each of them in setUpMap, setupCluster and showEnlargedTagViewOnMap.
 */
public class BaseMapLayoutActivity extends BaseActivity implements
		GoogleMap.OnMapLoadedCallback, View.OnTouchListener,
		ClusterManager.OnClusterClickListener<BleTag>,
		ClusterManager.OnClusterInfoWindowClickListener<BleTag>,
		ClusterManager.OnClusterItemClickListener<BleTag>,
		ClusterManager.OnClusterItemInfoWindowClickListener<BleTag>,
		GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener {

	/**
	 * False while a group list or enlarged tag view is showing, and true once the zoom view is
	 * cleared or updateMarkerClickDialog has run; the plot methods read it to decide whether to
	 * clear and then rebuild the enlarged view.
	 */
	private boolean isDialogDismiss = false;

	/**
	 * Tags in the list dialog or enlarged view that is open; after a replot,
	 * updateMarkerClickDialog only reopens a tag that is in this list.
	 */
	private List<BleTag> dialogTagList = new ArrayList<BleTag>();

	/**
	 * Copy of the list passed to the last plot call; onMarkerClick scans it for in-range tags when
	 * the location marker is tapped.
	 */
	private List<BleTag> allTagsList = new ArrayList<BleTag>();

	private View mapHolderView;
	private View detailsView;
	private ImageView scrubberView;
	private ScrollView scrollView;
	private TextView navigationLayout;
	/**
	 * Cached by calculateLayoutBounds so that onScroll can position views without measuring on
	 * every scroll event.
	 */
	private int navigationLayoutHeight;
	private boolean isHalfScrubberHeightToBeUsed;
	private static final int SCRUBBER_PADDING = 5;
	private int scrubberHeight;
	private View mapTextView;
	private GoogleMap mMap;
	private ClusterManager<BleTag> mClusterManager;

	private BleTagRenderer mBleTagRenderer;

	private TagMarkerAdapter tagAdapter;
	private RelativeLayout zoomViewLayout;
	private RelativeLayout zoomViewParentLayout;

	/**
	 * Bounds of the enlarged view, recorded on ACTION_DOWN on the overlay parent; later touches
	 * inside it leave the view open.
	 */
	private Rect zoomViewTouchRect;

	private AlertDialog groupListDialog;

	/**
	 * Set on the first location fix so that only that fix moves the camera to the device.
	 */
	private boolean isMoveCurrentPosition = false;

	/**
	 * A 30x30 fully transparent bitmap, created once and reused for every location marker.
	 */
	private Bitmap currentLocationMarkerImage;
	private Marker myLocationMarker;

	private LatLng currentLocation;

	/**
	 * Must run after the ViewStub is inflated, because several of the views it looks up come from
	 * the inflated layout.
	 */
	private void initializeLayoutElements() {

		mapHolderView = findViewById(R.id.mapHolderView);
		ViewGroup.LayoutParams layoutParams = mapHolderView.getLayoutParams();
		// WO use height and width of the screen
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		// Two thirds of the screen height in pixels; for example, a 1920-pixel-tall display gives
		// a 1280-pixel map.
		int dynamicHeight = (point.y * 2 / 3);

		if (layoutParams.height != dynamicHeight) {
			layoutParams.height = dynamicHeight;
			mapHolderView.setLayoutParams(layoutParams);
		}
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		detailsView = findViewById(R.id.details_container);
		scrubberView = (ImageView) findViewById(R.id.scrubber_view);
		mapTextView = findViewById(R.id.map_center_text_view);
		navigationLayout = (TextView) findViewById(R.id.navigation_layout);
		View transparentLayout = findViewById(R.id.transparentImageView);
		// The global layout callback fires on every layout pass, so the details margin and the
		// scrolled positions are re-applied whenever sizes change.
		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					calculateLayoutBounds(true);
				}
			});
		}

		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						onScroll();
					}
				});

		// Keep the scroll view from stealing touch gestures meant for the map
		transparentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				// Returning false on DOWN and MOVE lets the gesture reach the map underneath, and
				// disallowing interception keeps the scroll view from taking it; UP hands control
				// back to the scroll view.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					scrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					scrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					scrollView.requestDisallowInterceptTouchEvent(false);
					consumed = true;
					break;

				default:
					consumed = true;
					break;
				}

				return consumed;
			}

		});

		zoomViewParentLayout = (RelativeLayout) findViewById(R.id.rl_zoom_tag_parent);
	}

	/**
	 * Pushes the details pane below the map by setting its top margin to the map height; the
	 * margin is only set when it differs, since setLayoutParams requests another layout that would
	 * call back into this method through the global layout listener.
	 */
	private void calculateLayoutBounds(boolean isScroll) {

		int imageHeight = mapHolderView.getHeight();
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) detailsView
				.getLayoutParams();
		if (layoutParams.topMargin != imageHeight) {
			layoutParams.topMargin = imageHeight;
			detailsView.setLayoutParams(layoutParams);
		}

		scrubberHeight = scrubberView.getHeight();
		navigationLayoutHeight = navigationLayout.getHeight();
		if (isScroll) {
			onScroll();
		}

	}

	private void onScroll() {
		int scrollY = scrollView.getScrollY();
		// Parallax: the map moves half as far as the content, so a scroll of 400 pixels shifts it
		// down by 200.
		mapHolderView.setTranslationY((float) (scrollY * 0.5));

		// The scrubber follows the details top until scrolling passes it; for example, top 1280
		// and scroll 0 give 1280, then a 60-pixel scrubber at half height ends at 1250, or
		// otherwise at 1280 + 60 - 5 = 1335.
		int scrubberTranslationValue = Math.max(detailsView.getTop(), scrollY);

		if (isHalfScrubberHeightToBeUsed) {
			scrubberTranslationValue -= (scrubberHeight / 2);
		} else {
			scrubberTranslationValue += (scrubberHeight - SCRUBBER_PADDING);
		}
		scrubberView.setTranslationY(scrubberTranslationValue);
		// Keeps the navigation bar sitting directly above the top edge of the details pane.
		navigationLayout.setTranslationY(detailsView.getTop()
				- navigationLayoutHeight);
	}

	private void scrollToDetailLayoutPosition() {
		// Scrolls so that the details top stops 350 pixels below the top of the scroll view.
		scrollView.smoothScrollTo(0, (detailsView.getTop() - 350));
	}

	/**
	 * Installs the shared two-part layout through the side-drawer setup, then inflates the
	 * caller's layout into its stub.
	 */
	protected void setBaseContentViewWithSideDrawer(int layoutResourceId,
			boolean isHome) {
		setActivityLayoutwithSideDrawer(R.layout.activity_base_two_layout,
				isHome);
		afterLayoutSetOperations(layoutResourceId);
	}

	protected void setBaseContentView(int layoutResourceId) {
		setContentView(R.layout.activity_base_two_layout);
		afterLayoutSetOperations(layoutResourceId);

	}

	/**
	 * Making the ViewStub visible inflates layoutResourceId in its place; only after that can
	 * initializeLayoutElements find the inflated views.
	 */
	private void afterLayoutSetOperations(int layoutResourceId) {
		ViewStub contentHolderView = (ViewStub) findViewById(R.id.content_holder);
		contentHolderView.setLayoutResource(layoutResourceId);
		contentHolderView.setVisibility(View.VISIBLE);
		initializeLayoutElements();
	}

	/**
	 * The flag changes where onScroll places the scrubber and takes effect on the next scroll or
	 * layout pass.
	 */
	protected void setScrubberImage(int resId, boolean useHalfHeight) {
		scrubberView.setImageResource(resId);
		isHalfScrubberHeightToBeUsed = useHalfHeight;
	}

	protected void setMapHeightTo50Percent() {
		ViewGroup.LayoutParams layoutParams = mapHolderView.getLayoutParams();
		// WO use height and width of the screen
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);

		// The screen height divided by 2.5, which is 40 percent; a 1920-pixel display gives 768.
		int dynamicHeight = (int) (point.y / 2.5);

		if (layoutParams.height != dynamicHeight) {
			layoutParams.height = dynamicHeight;
			mapHolderView.setLayoutParams(layoutParams);
		}
		calculateLayoutBounds(true);
	}

	/**
	 * Restores the two-thirds map height; when isScroll is true it also reapplies the scroll
	 * positions and scrolls smoothly toward the details pane.
	 */
	protected void setMapHeightTo75Percent(boolean isScroll) {
		ViewGroup.LayoutParams layoutParams = mapHolderView.getLayoutParams();
		// WO use height and width of the screen
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);

		int dynamicHeight = (point.y * 2 / 3);

		if (layoutParams.height != dynamicHeight) {
			layoutParams.height = dynamicHeight;
			mapHolderView.setLayoutParams(layoutParams);
		}
		calculateLayoutBounds(isScroll);
		if (isScroll) {
			scrollToDetailLayoutPosition();
		}
	}

	public void onScrubberClick(View view) {
		// Empty function
	}

	protected void displayTextOnMapView() {
		mapTextView.setVisibility(View.VISIBLE);
	}

	protected void hideTextOnMapView() {
		mapTextView.setVisibility(View.GONE);
	}

	public void onNavigationLayoutClick(View view) {
		// Starts navigation through GoogleUtility with both arguments zero.
		new GoogleUtility(this).startNavigationActivity(0, 0);
	}

	protected void showNavigationLayout() {
		navigationLayout.setVisibility(View.VISIBLE);
	}

	protected void hideNavigationLayout() {
		navigationLayout.setVisibility(View.GONE);
	}

	protected void setNavigatioLayoutText(int resId) {
		navigationLayout.setText(resId);
	}

	/**
	 * Only fetches the map while mMap is null, so a call made while getMap still returns null can
	 * be repeated later.
	 */
	protected void setUpMap() {
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			if (mMap != null) {
				mMap.getUiSettings().setMapToolbarEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				mMap.setOnMapLoadedCallback(this);
				mMap.setOnMarkerClickListener(this);
				// The built-in location layer starts off; the plot methods turn it on only when a
				// tag is in range and the GPS service is enabled.
				mMap.setMyLocationEnabled(false);
				mMap.setOnMyLocationChangeListener(this);
			}
		}

	}

	/**
	 * Clustering is created only after the map has loaded, and until then mClusterManager stays
	 * null.
	 */
	@Override
	public void onMapLoaded() {
		if (mMap != null) {
			setupCluster();
		}
	}

	/**
	 * Routes marker rendering through BleTagRenderer and TagMarkerAdapter. The cluster manager
	 * receives camera changes, so it reclusters on zoom, and it receives info-window clicks;
	 * marker clicks reach it only through onMarkerClick.
	 */
	private void setupCluster() {

		// Initialize the manager with the context and the map.
		// (Activity extends context, so we can pass 'this' in the constructor.)
		mClusterManager = new ClusterManager<BleTag>(this, mMap);

		mBleTagRenderer = new BleTagRenderer(this, mMap, mClusterManager);

		// The adapter starts with an empty member-count map, which plotTagsOnMap replaces with the
		// caller's counts.
		tagAdapter = new TagMarkerAdapter(this, mMap,
				new HashMap<Long, Integer>());

		mBleTagRenderer.setTagMarkerAdapter(tagAdapter);

		mClusterManager.setRenderer(mBleTagRenderer);

		mClusterManager.setOnClusterClickListener(this);
		mClusterManager.setOnClusterInfoWindowClickListener(this);
		mClusterManager.setOnClusterItemClickListener(this);
		mClusterManager.setOnClusterItemInfoWindowClickListener(this);

		// Point the map's listeners at the listeners implemented by the cluster
		// manager.
		mMap.setOnCameraChangeListener(mClusterManager);
		mMap.setOnInfoWindowClickListener(mClusterManager);

	}

	/**
	 * Swaps in a new renderer that shares the existing adapter; if the cluster manager still holds
	 * cluster markers, the old renderer's circles are removed first.
	 */
	private void resetRenderer() {
		if(mMap == null || mClusterManager == null)
			return;
		
		if (mBleTagRenderer != null
				&& mClusterManager.getClusterMarkerCollection() != null
				&& !mClusterManager.getClusterMarkerCollection().getMarkers()
						.isEmpty()) {
			mBleTagRenderer.removeAllCircle();
		}

		mBleTagRenderer = new BleTagRenderer(this, mMap, mClusterManager);

		mBleTagRenderer.setTagMarkerAdapter(tagAdapter);

		mClusterManager.setRenderer(mBleTagRenderer);

	}

	/**
	 * Drains the iterator into a list, records it as the dialog's tags, and shows a dialog listing
	 * them; picking an entry passes that tag and the adapter's syncing flag to handleOnTagClick,
	 * then dismisses the dialog.
	 */
	public void showGroupList(Iterator<BleTag> items) {

		List<BleTag> tagList = new ArrayList<BleTag>();
		while (items.hasNext()) {
			tagList.add(items.next());
		}

		dialogTagList.clear();
		dialogTagList.addAll(tagList);
		isDialogDismiss = false;
		final TagListMergeAdapter clusterAdapter = new TagListMergeAdapter(
				this, tagList);

		// Shares the member counts from the map adapter so the list shows the same counts as the
		// markers.
		clusterAdapter.setMemberCountForTags(tagAdapter.getMemberCountForTags());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		ListView list = new ListView(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		list.setPadding(5, 5, 5, 5);
		list.setLayoutParams(params);

		list.setAdapter(clusterAdapter);

		builder.setView(list);

		builder.setIcon(R.drawable.ic_launcher);

		groupListDialog = builder.create();

		class DialogListItemClickListener implements AdapterView.OnItemClickListener {
			public DialogListItemClickListener() {
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				BleTag selectedEntry = (BleTag) clusterAdapter.getItem(index);

				BaseMapLayoutActivity.this.handleOnTagClick(selectedEntry,clusterAdapter.isSyncing());

				groupListDialog.dismiss();
			}

		}
		list.setOnItemClickListener(new DialogListItemClickListener());
		groupListDialog.show();
	}

	@Override
	public boolean onClusterClick(Cluster<BleTag> cluster) {
		if (cluster != null && cluster.getItems() != null) {
			showGroupList(cluster.getItems().iterator());
		}
		return true;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<BleTag> cluster) {

	}

	@Override
	public boolean onClusterItemClick(BleTag item) {

		View customMarkerView = tagAdapter.getCustomMarkerZoomView(item);
		if (customMarkerView != null) {

			showEnlargedTagViewOnMap(customMarkerView);
			return false;
		}
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(BleTag item) {

	}

	private void clearMap() {
		if (mMap != null) {
			mMap.clear();
		}
	}

	public void forceCluster() {
		if (mClusterManager != null) {
			mClusterManager.cluster();
		}
	}

	/**
	 * A tag is drawn at its stored position only if it is a real entry, not a section header, with
	 * a valid location and no pending add or invitation, its computed status is DISCONNECTED, and
	 * the adapter exists; connected tags are handled by isInRangeTag instead.
	 */
	public boolean isAddToMap(BleTag tag) {
		return (!tag.isSectionHeader())
				&& (!LocationUtils.isInvalidLocation(tag.getPosition()))
				&& tagAdapter != null
				&& tag.getSynStatus() != BleTag.STATE.ADD_UNSYNCED
				&& !tag.isInvitationForTagPending()
				&& tag.getSynStatus().ordinal() != BleTag.STATE.PENDING_INVITATION
						.ordinal()
				&& BleTagUtil.BleTagStatus.DISCONNECTED == BleTagUtil
						.calculateTagStatus(tag);

	}

	/**
	 * Uses the same checks as isAddToMap apart from the location check, but requires a CONNECTED
	 * status; such tags turn on the device location layer.
	 */
	public boolean isInRangeTag(BleTag tag) {
		return (!tag.isSectionHeader())
				&& tagAdapter != null
				&& tag.getSynStatus() != BleTag.STATE.ADD_UNSYNCED
				&& !tag.isInvitationForTagPending()
				&& tag.getSynStatus().ordinal() != BleTag.STATE.PENDING_INVITATION
						.ordinal()
				&& BleTagUtil.BleTagStatus.CONNECTED == BleTagUtil
						.calculateTagStatus(tag);

	}

	/**
	 * After a replot, reopens the enlarged view with a freshly built view only when exactly one
	 * tag from the previous list or view is still drawable. Setting the flag first means it stays
	 * true unless showEnlargedTagViewOnMap runs and resets it.
	 */
	private void updateMarkerClickDialog(List<BleTag> tagList) {
		isDialogDismiss = true;
		List<BleTag> addToMaptagList = new ArrayList<BleTag>();
		for (BleTag tag : tagList) {
			if (isAddToMap(tag) && dialogTagList.contains(tag)) {
				addToMaptagList.add(tag);
			}
		}

		if (!StringUtils.isEmpty(addToMaptagList)) {
			if (addToMaptagList.size() == 1) {

				View customMarkerView = tagAdapter
						.getCustomMarkerZoomView(addToMaptagList.get(0));
				if (customMarkerView != null) {
					showEnlargedTagViewOnMap(customMarkerView);
				}

			}
		}
	}

	/**
	 * Clears the map and cluster items, and stores the new list before the early return, so an
	 * empty list or a map that is not yet ready leaves a blank map.
	 */
	protected void plotTagsOnMap(List<BleTag> tagList,
			Map<Long, Integer> memberCountForTags) {
		clearMap();

		allTagsList.clear();
		allTagsList.addAll(tagList);
		boolean isAnyLocationPlotted = false;

		// Trace with an enlarged view open: the flag is false, clearZoomView sets it to true, this
		// block sets it back to false, and updateMarkerClickDialog below then rebuilds the view
		// for the refreshed tag.
		if (!isDialogDismiss) {

			clearZoomView();
			isDialogDismiss = false;
		}

		if (mClusterManager != null) {
			mClusterManager.clearItems();
		}
		if (tagList == null || tagList.isEmpty() || mClusterManager == null
				|| mBleTagRenderer == null) {
			return;
		}

		tagAdapter.setMemberCountForTags(memberCountForTags);
		resetRenderer();
		boolean isDeviceMyLocationSet = false;
		for (BleTag tag : tagList) {
			if (isAddToMap(tag)) {
				isAnyLocationPlotted = true;
				mClusterManager.addItem(tag);
			}
			if (isInRangeTag(tag)) {
				isDeviceMyLocationSet = true;
			}
		}

		// The location layer is shown only while some tag is CONNECTED and GPS is enabled;
		// otherwise it is turned off.
		if (isDeviceMyLocationSet
				&& LocationUtils.isGPSServiceEnabled(BaseMapLayoutActivity.this)) {
			if (!mMap.isMyLocationEnabled()) {
				mMap.setMyLocationEnabled(true);
			}
		} else {
			if (mMap.isMyLocationEnabled()) {
				mMap.setMyLocationEnabled(false);
			}
		}

		if (!isDialogDismiss) {
			updateMarkerClickDialog(tagList);
		}

		// The camera is only fitted when a marker was added, because LatLngBounds.Builder.build
		// throws when no point was included.
		if (isAnyLocationPlotted) {
			setCameraPosition(tagList);
		}
		// mMap.clear above also removed the location marker, so it is added again from the last
		// known fix.
		displayCurrentLocation(currentLocation);

	}

	/**
	 * Follows the same steps as plotTagsOnMap but keeps the adapter's member counts and moves the
	 * camera only when isSetCamera is true; the returned marker is null on every path.
	 */
	protected Marker plotSingleTagOnMap(List<BleTag> tagList, int tagPosWrtAll,
			boolean isSetCamera) {
		boolean isAnyLocationPlotted = false;
		allTagsList.clear();
		allTagsList.addAll(tagList);
		Marker cMarker = null;
		clearMap();
		resetRenderer();
		if (mClusterManager != null) {
			mClusterManager.clearItems();
		}
		if (!isDialogDismiss) {

			clearZoomView();
			isDialogDismiss = false;
		}
		if (StringUtils.isEmpty(tagList) || mClusterManager == null
				|| mBleTagRenderer == null) {
			return cMarker;
		}

		resetRenderer();
		boolean isDeviceMyLocationSet = false;
		for (BleTag tag : tagList) {
			if (isAddToMap(tag)) {
				isAnyLocationPlotted = true;
				mClusterManager.addItem(tag);
			}
			if (isInRangeTag(tag)) {
				isDeviceMyLocationSet = true;
			}
		}

		if (isDeviceMyLocationSet
				&& LocationUtils.isGPSServiceEnabled(BaseMapLayoutActivity.this)) {
			if (!mMap.isMyLocationEnabled()) {
				mMap.setMyLocationEnabled(true);
			}
		} else {
			if (mMap.isMyLocationEnabled()) {
				mMap.setMyLocationEnabled(false);
			}
		}

		if (!isDialogDismiss) {
			updateMarkerClickDialog(tagList);
		}

		if (isSetCamera && isAnyLocationPlotted) {
			setCameraPosition(tagList);
		}
		displayCurrentLocation(currentLocation);

		return cMarker;
	}

	/**
	 * Places the given marker view in the overlay parent, records its BleTag as the only dialog
	 * tag, and attaches the touch and click listeners that dismiss it or open the tag.
	 */
	private void showEnlargedTagViewOnMap(View customMarkerView) {

		if (customMarkerView != null) {
			zoomViewLayout = (RelativeLayout) customMarkerView;

			if (zoomViewParentLayout != null && zoomViewLayout != null) {
				isDialogDismiss = false;

				dialogTagList.clear();
				if (customMarkerView.getTag() instanceof BleTag) {
					dialogTagList.add((BleTag) customMarkerView.getTag());
				}

				zoomViewParentLayout.removeAllViews();
				zoomViewParentLayout.setVisibility(View.VISIBLE);
				zoomViewParentLayout.addView(zoomViewLayout);
				zoomViewLayout.setOnTouchListener(BaseMapLayoutActivity.this);
				zoomViewParentLayout.setOnTouchListener(this);
				zoomViewLayout.setOnClickListener(new OnTagClickListener());
				zoomViewParentLayout.requestLayout();

			}

		}
	}

	/**
	 * Registered on both the enlarged view and its parent. A DOWN on the overlay parent records
	 * the view bounds; a DOWN on another view whose parent-relative point, left plus x and top
	 * plus y, lies inside those bounds keeps the view; any other DOWN clears it. It always returns
	 * false so clicks still reach OnTagClickListener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (v.getId() == R.id.overlay_parent_layout) {
				zoomViewTouchRect = new Rect(zoomViewLayout.getLeft(),
						zoomViewLayout.getTop(), zoomViewLayout.getRight(),
						zoomViewLayout.getBottom());
			} else if (zoomViewTouchRect != null
					&& zoomViewTouchRect.contains(
							v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {

			} else {
				clearZoomView();
			}

		}
		return false;
	}

	/**
	 * Setting the flag to true stops the next plot call from rebuilding the enlarged view.
	 */
	protected void clearZoomView() {

		if (zoomViewParentLayout == null) {
			return;
		}
		isDialogDismiss = true;

		zoomViewParentLayout.removeAllViews();
		zoomViewParentLayout.setVisibility(View.GONE);
		zoomViewParentLayout.requestLayout();

	}

	private class OnTagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof BleTag) {

				BleTag selectedTag = (BleTag) v.getTag();
				BaseMapLayoutActivity.this.handleOnTagClick(selectedTag,false);
			}
		}
	}

	/**
	 * Fits the camera to every drawable tag position plus the home_map_padding dimension; callers
	 * only invoke it after at least one tag was added.
	 */
	private void setCameraPosition(List<BleTag> taglist) {

		Log.i("GFF-666", "setCameraPosition");
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (BleTag marker : taglist) {

			if (isAddToMap(marker)) {
				Log.i("GFF-666", "tag.getPosition() "+marker.getPosition().toString());
				builder.include(marker.getPosition());

			}

		}

		LatLngBounds bounds = builder.build();
		Log.i("GFF-666", "LatLngBounds "+bounds.toString());

		float padding = getResources().getDimensionPixelSize(
				R.dimen.home_map_padding);
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
				(int) padding);

		mMap.animateCamera(cu);
	}

	protected int getVerticalScroll() {
		return scrollView.getScrollY();
	}

	/**
	 * Replaces any earlier location marker with an invisible one, so a tap on the device position
	 * can be caught in onMarkerClick.
	 */
	private void displayCurrentLocation(LatLng latLng) {
		if (LocationUtils.isInvalidLocation(latLng)) {
			return;
		}
		if (myLocationMarker != null) {
			myLocationMarker.remove();
		}
		myLocationMarker = null;

		// Invisible marker with an empty title, recognised in onMarkerClick
		if (currentLocationMarkerImage == null) {
			currentLocationMarkerImage = Bitmap.createBitmap(30, 30,
					Bitmap.Config.ARGB_8888);
			currentLocationMarkerImage.eraseColor(Color.TRANSPARENT);
		}

		MarkerOptions markerOption = new MarkerOptions()
				.title("")
				.position(latLng)
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory
						.fromBitmap(currentLocationMarkerImage));
		myLocationMarker = mMap.addMarker(markerOption);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// A marker with a non-null empty title is treated as the location marker; one in-range tag
		// opens its enlarged view, several open the group list, and other markers go to the
		// cluster manager.
		if (marker.getTitle() != null && TextUtils.isEmpty(marker.getTitle())) {
			List<BleTag> inRangeTagsList = new ArrayList<BleTag>();

			for (BleTag tag : allTagsList) {
				if (isInRangeTag(tag)) {
					inRangeTagsList.add(tag);
				}
			}

			if (!inRangeTagsList.isEmpty()) {
				if (inRangeTagsList.size() == 1) {

					View customMarkerView = tagAdapter
							.getCustomMarkerZoomView(inRangeTagsList.get(0));
					if (customMarkerView != null) {
						showEnlargedTagViewOnMap(customMarkerView);
					}

				} else {
					showGroupList(inRangeTagsList.iterator());
				}
			}

		} else {
			mClusterManager.onMarkerClick(marker);
		}

		return false;
	}

	@Override
	public void onMyLocationChange(Location loc) {
		Log.i("GFF-666", "onMyLocationChange");

		if (loc != null) {
			currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
			displayCurrentLocation(currentLocation);
			if (!isMoveCurrentPosition) {
				isMoveCurrentPosition = true;
				// Only the first fix moves the camera, to zoom level 14 at the device position;
				// later fixes move only the invisible marker.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						currentLocation, 14));
			}
		}
	}

	/**
	 * Each doubling of the distance lowers the zoom by one from 19: 1000 m gives 19 and 4000 m
	 * gives 17. A distance of 0 makes the logarithm negative infinity, and the int cast then
	 * yields Integer.MAX_VALUE.
	 */
	private int getZoomLevel(double distance) {
		int zoomLevel = (int) (19 - Math.log(distance / 1000) / Math.log(2));
		return zoomLevel;
	}

	/**
	 * Returns the largest straight-line distance in metres from mLatLng to any drawable tag, or 0
	 * when none of the tags can be drawn.
	 */
	private double calCulateDistance(LatLng mLatLng, List<BleTag> markerList) {
		double distance = 0;
		Location l1 = new Location("point A");
		l1.setLatitude(mLatLng.latitude);
		l1.setLongitude(mLatLng.longitude);
		for (BleTag tag : markerList) {
			if (!isAddToMap(tag)) {
				continue;
			}
			Location l2 = new Location("point B");
			l2.setLatitude(tag.getPosition().latitude);
			l2.setLongitude(tag.getPosition().longitude);
			double newdDistance = l1.distanceTo(l2);
			if (newdDistance > distance)
				distance = newdDistance;

		}
		return distance;
	}

}
