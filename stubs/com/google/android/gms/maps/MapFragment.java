// Stand-in for the Google Maps Android API's MapFragment (com.google.android.gms.maps; not served by Maven
// Central): a framework fragment showing an empty view; getMap() hands out its GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Never null here, unlike the real getMap().
     */
    public GoogleMap getMap() {
        return map;
    }
}
