package com.syvedor.android.syvedor;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syvedor.android.syvedor.SyvedorServices.TrackingService;

public class UserTrackerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tracker);

        LocationManager serviceGPS = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Closes at once when the GPS provider is off; otherwise it starts sending the location
        // for the work it was opened with.
        boolean onGPS = serviceGPS.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!onGPS){
            finish();
        } else {
            startService(new Intent(this, TrackingService.class).putExtras(getIntent()));
        }
    }
}
