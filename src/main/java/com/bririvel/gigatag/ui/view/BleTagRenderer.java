/*
 * Draws tag markers and cluster markers on a Google Map through the clustering library, and draws
 * a translucent accuracy circle on the map for every tag it renders. A single tag gets its
 * adapter-built drawable, which is put into a shared image view and turned into a bitmap icon. A
 * group of two or more gets up to four such drawables combined, with the item count as text.
 * Circles are kept in a map keyed by tag, so each render removes the tag's old circle before
 * adding a new one, and removeAllCircle clears them all. setTagMarkerAdapter must be called before
 * any rendering, because both render hooks use the adapter.
 */
package com.bririvel.gigatag.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.adapters.TagMarkerAdapter;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.BleTagUtil;
import com.bririvel.gigatag.utils.BleTagUtil.BleTagStatus;
import com.bririvel.gigatag.utils.ImageUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * @description Marker icon generation class for Google Map
 */
public class BleTagRenderer extends DefaultClusterRenderer<BleTag>{

	private final IconGenerator mIconGenerator;
    private final IconGenerator mClusterIconGenerator;
   
    /**
     * These views are shared by all markers: each render overwrites their drawable and then calls
     * makeIcon, so the marker shows whatever the view holds at that moment.
     */
    private final ImageView mImageView;
    private final ImageView mClusterImageView;
    private TagMarkerAdapter tagMarkerAdapter;
    /**
     * This is only a default; the constructor replaces it with the custom_profile_image dimension,
     * which also sizes the tag bitmaps and the cluster drawables.
     */
    private int markerViewSize = 100;
    private GoogleMap mMap;
    private Activity activity;
    /**
     * Holds one live circle per tag, found again across renders through BleTag's equals and
     * hashCode as HashMap requires.
     */
    private Map<BleTag,Circle> mCircleHashMap;
    
	public BleTagRenderer(Activity activity, GoogleMap map, ClusterManager<BleTag> clusterManager) {
		super(activity, map, clusterManager);
		this.activity=activity;
		
		this.mMap=map;

        mIconGenerator = new IconGenerator(activity.getApplicationContext());
        mClusterIconGenerator = new IconGenerator(activity.getApplicationContext());	
        mImageView = new ImageView(activity.getApplicationContext());
        
        int mDimension=(int) activity.getResources().getDimension(R.dimen.custom_profile_image);
        markerViewSize=mDimension;
        // A fixed square layout with equal padding on every side gives every single-tag icon the
        // same size.
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
        int padding=(int) activity.getResources().getDimension(R.dimen.custom_profile_padding);
        mImageView.setPadding(padding, padding, padding, padding);
        mIconGenerator.setContentView(mImageView);
        mCircleHashMap=new HashMap<BleTag, Circle>();
        
        // The layout is inflated without a parent and must contain an ImageView with id image,
        // which receives the combined cluster drawable.
        View multiProfile = activity.getLayoutInflater().inflate(R.layout.multi_marker, null);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
    }
	
	/**
	 * Takes every tracked circle off the map and empties the map; removing through the iterator
	 * avoids a ConcurrentModificationException while walking the key set.
	 */
	public void removeAllCircle(){
		if(mCircleHashMap!=null && !mCircleHashMap.isEmpty()){
			Iterator<BleTag> mtags =mCircleHashMap.keySet().iterator();
			while(mtags.hasNext()){
				clearPreviousCircle(mtags.next());
				mtags.remove();
			}
		}
	}
	
	public void setTagMarkerAdapter(TagMarkerAdapter tagMarkerAdapter){
		this.tagMarkerAdapter=tagMarkerAdapter;
	}
	
	/**
	 * Removes the circle from the map view but leaves its entry in place; callers then either
	 * overwrite the entry with addCircle or drop it through the iterator.
	 */
	private void clearPreviousCircle(BleTag tag) {
		Circle mCircle=mCircleHashMap.get(tag);
		if (mCircle!=null) {
			mCircle.remove();
		}
	}
	
	private void addCircle(BleTag tag,Circle mCircle){
		mCircleHashMap.put(tag, mCircle);
	}
	
	/**
	 * Builds the tag drawable, replaces the tag's accuracy circle, and then renders the icon.
	 */
	@Override
	protected void onBeforeClusterItemRendered(BleTag item, MarkerOptions markerOptions) {
	    super.onBeforeClusterItemRendered(item, markerOptions);    
		Bitmap bm = ImageUtil.getTagBitmap(item.getgTagDefinition().getBdAddr(), markerViewSize, markerViewSize);
		LayerDrawable layerDrawable = tagMarkerAdapter.getCustomTagBitmap(item,bm);

		Circle mCircle;
		
		clearPreviousCircle(item);
		BleTagStatus status=BleTagUtil.calculateTagStatus(item);
		// The circle is green for CONNECTED or CONNECTED_TO_OTHER and grey only for DISCONNECTED.
		if(status != BleTagStatus.DISCONNECTED){
			mCircle=setAccuracyCircle(item,item.getPosition(), true);
		}else{
			mCircle=setAccuracyCircle(item, item.getPosition(), false);
		}
		addCircle(item,mCircle);
		
		mImageView.setImageDrawable(layerDrawable);		
		// An anchor of 0.5,0.5 centres the icon on the tag position instead of using the default
		// bottom-centre anchor.
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon())).
                anchor(0.5f,0.5f);
	}
	
	@Override
	protected void onBeforeClusterRendered(Cluster<BleTag> cluster, MarkerOptions markerOptions) {
		super.onBeforeClusterRendered(cluster, markerOptions);
		// Draw multiple tags.
        // Note: this method runs on the UI thread. Don't spend too much time in here.
        List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
        int width = markerViewSize;
        int height =  markerViewSize;

		Circle mCircle;
		
        // Only the first four items get drawables and fresh circles, because the break comes
        // before the circle code; items past the fourth keep whatever circle they already had.
        for (BleTag p : cluster.getItems()) {
            // Draw 4 at most.
            if (profilePhotos.size() == 4){
                break;
            }
            Bitmap bm = ImageUtil.getTagBitmap(p.getgTagDefinition().getBdAddr(), markerViewSize, markerViewSize);
    		LayerDrawable dr = tagMarkerAdapter.getCustomTagBitmap(p,bm);
    		
    		clearPreviousCircle(p);
    		BleTagStatus status=BleTagUtil.calculateTagStatus(p);
    		if(status != BleTagStatus.DISCONNECTED){
    			mCircle=setAccuracyCircle(p,p.getPosition(), true);
    		}else{
    			mCircle=setAccuracyCircle(p, p.getPosition(), false);
    		}
    		addCircle(p,mCircle);
    		
    		Drawable drawable = dr;
            // Each drawable is bounded to the full marker size before MultiDrawable combines them.
            drawable.setBounds(0, 0, width, height);
            profilePhotos.add(drawable);
        }
        MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
        multiDrawable.setBounds(0, 0, width, height);
        mClusterImageView.setImageDrawable(multiDrawable);
        // The text is the full item count, for example "7" for a cluster of seven tags, even
        // though at most four images are shown.
        Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).
        		anchor(0.5f,0.5f);
	}
	
	/**
	 * The radius comes from BackendUtil and is at least 30 m: an accuracy of 12 gives 30, and 45
	 * gives 45. The returned circle is already on the map, so callers track it with addCircle to
	 * be able to remove it later.
	 */
	public Circle setAccuracyCircle(BleTag pair,LatLng lastLocation, boolean isInRange){
        CircleOptions co = new CircleOptions()
                .center(lastLocation)
                .radius(BackendUtil.getLastLocationOverlayAccuracy(pair))
                .fillColor(
                        isInRange ? activity.getResources().getColor(R.color.transparent_green)
                                : activity.getResources().getColor(R.color.transparent_grey))
                .strokeColor(Color.TRANSPARENT).strokeWidth(1);
        Circle mCircle=mMap.addCircle(co);
		return mCircle;
	}
	
	/**
	 * A cluster of one is drawn as a plain tag marker, and a null cluster never counts as a
	 * cluster.
	 */
	@Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Render a cluster as multiple tags if there's more than one item.
        return cluster != null && cluster.getSize() > 1;
    }
}
