package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' maps GoogleMap: the Play services host is absent here. It
 * keeps markers, camera, map type, controls and listeners, and draws nothing. The
 * clickMarker, clickMap and dragMarker methods do what a user's finger does on a map, so runs and
 * tests can act as the user.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled = false;
    /**
     * The fragment's view the map fills; its size is what newLatLngBounds fits into.
     */
    View view;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * The markers on the map, in the order they were added; removed ones are gone.
     */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker m : markers) {
            if (!m.isRemoved()) shown.add(m);
        }
        return shown;
    }

    /**
     * Before the view is laid out, the map is taken to fill the screen.
     */
    public void moveCamera(CameraUpdate update) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        camera = update.applyTo(camera, width, height, metrics.density);
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    /**
     * Nothing is drawn, so the animation ends at once, where moveCamera would go.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Nothing is drawn, so the padding changes nothing.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /**
     * The my-location layer needs a location permission, as on a phone.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /**
     * The fused provider's last location while the my-location layer is on; null otherwise or
     * when there is none.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) return null;
        Task<Location> last = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
        return last.isSuccessful() ? last.getResult() : null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * A tap on a marker. When no listener takes it (none set, or it returns false), the map does
     * its default: the camera centres on the marker.
     */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker) || marker.isRemoved()) return;
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /**
     * A tap on the map away from any marker.
     */
    public void clickMap(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /**
     * A long press on a draggable marker, a drag to the given point and the release.
     */
    public void dragMarker(Marker marker, LatLng to) {
        if (!markers.contains(marker) || marker.isRemoved() || !marker.isDraggable()) return;
        if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }
}
