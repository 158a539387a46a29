// Stand-in for android-maps-utils' ClusterManager: groups its items in grid cells and renders them at once.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /** Items closer than this many dp on the map share a cluster. */
    private static final double CELL_SIZE_DP = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new LinkedHashMap<Marker, Cluster<T>>();
    private final Map<Marker, T> itemMarkers = new LinkedHashMap<Marker, T>();
    private final MarkerCollection clusterMarkerCollection = new MarkerCollection(clusterMarkers.keySet());
    private DefaultClusterRenderer<T> renderer;
    private float clusteredZoom = Float.NaN;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterInfoWindowClickListener<T> onClusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    /** Swaps the renderer and takes the old renderer's markers off the map; it does not render. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        removeMarkers();
        this.renderer = renderer;
    }

    public MarkerCollection getClusterMarkerCollection() {
        return clusterMarkerCollection;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        onClusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        onClusterItemInfoWindowClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Groups the items by grid cell at the current zoom and renders them on the calling thread. */
    public void cluster() {
        removeMarkers();
        clusteredZoom = map.getCameraPosition().zoom;
        // Fixed grid cells: two items a few dp apart across a cell edge stay in separate clusters,
        // while the real default algorithm groups items by distance around each item.
        double cells = 256 * Math.pow(2, clusteredZoom) / CELL_SIZE_DP;
        Map<String, List<T>> groups = new LinkedHashMap<String, List<T>>();
        for (T item : items) {
            LatLng position = item.getPosition();
            double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
            long x = (long) Math.floor((position.longitude + 180) / 360 * cells);
            long y = (long) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * cells);
            String cell = x + ":" + y;
            if (!groups.containsKey(cell)) {
                groups.put(cell, new ArrayList<T>());
            }
            groups.get(cell).add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<Cluster<T>>();
        for (List<T> group : groups.values()) {
            clusters.add(new StaticCluster<T>(group));
        }
        renderer.render(clusters, clusterMarkers, itemMarkers);
    }

    /** Clusters on the first camera change, then again whenever the zoom differs from the last cluster(). */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (Float.isNaN(clusteredZoom) || position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = itemMarkers.get(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = clusterMarkers.get(marker);
        T item = itemMarkers.get(marker);
        if (cluster != null && onClusterInfoWindowClickListener != null) {
            onClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
        } else if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    private void removeMarkers() {
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        itemMarkers.clear();
    }

    /** The markers that stand for clusters. */
    public static class MarkerCollection {
        private final Collection<Marker> markers;

        /**
         * A read-only live view of the cluster markers; the real collection can also add markers
         * and take its own listeners.
         */
        MarkerCollection(Collection<Marker> markers) {
            this.markers = Collections.unmodifiableCollection(markers);
        }

        public Collection<Marker> getMarkers() {
            return markers;
        }
    }

    /** A fixed group of items, placed at their mean position. */
    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        StaticCluster(List<T> items) {
            this.items = Collections.unmodifiableList(items);
            double latitude = 0;
            double longitude = 0;
            for (T item : items) {
                LatLng p = item.getPosition();
                latitude += p.latitude;
                longitude += p.longitude;
            }
            // The mean of the items' positions; the real library's default algorithm places a
            // cluster at one item's position.
            this.position = new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }
}
