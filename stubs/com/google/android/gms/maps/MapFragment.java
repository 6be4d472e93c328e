package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' maps MapFragment: the Play services host is absent here. A
 * framework fragment with a plain view that draws nothing; its GoogleMap keeps markers, camera and
 * listeners. getMapAsync hands the map to the callback on the main looper once the fragment has
 * its view, as the real one does once the map is loaded.
 */
public class MapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapFragment() {
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        map.view = new View(inflater.getContext());
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return map.view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }
}
