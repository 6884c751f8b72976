package com.syvedor.android.syvedor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.syvedor.android.syvedor.noDisplayMethods.MapsTool;
import com.syvedor.android.syvedor.noDisplayMethods.MarkersLab;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;

import java.util.UUID;

/**
 * Open works as markers on the map (MapsTool); tapping a marker's info window opens the work of
 * the search list with that title, or else downloads the work by the marker's id.
 */
public class MapActivityForPostMarkers extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_post_markers);
        setTitle(R.string.map_post_markers_title);

        // The markers lab takes the works of the last search, so a marker's title leads to its
        // work.
        MarkersLab.clearMarkersLab();
        if (WorkLab.get() != null && WorkLab.get().getWorks() != null) {
            MarkersLab.get(WorkLab.get().getWorks());
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_post_markers);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                UUID workId = MarkersLab.get() == null ? null : MarkersLab.get().getWorkId(marker.getTitle());
                if (workId != null) {
                    startActivity(WorkActivity.newIntent(MapActivityForPostMarkers.this, workId, "mapWork"));
                } else {
                    startActivity(DownloadWorkActivity.newIntent(MapActivityForPostMarkers.this, (String) marker.getTag()));
                }
            }
        });
        new MapsTool(googleMap);
    }
}
