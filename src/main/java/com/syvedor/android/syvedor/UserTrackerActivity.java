package com.syvedor.android.syvedor;

import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class UserTrackerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tracker);

        LocationManager serviceGPS = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Closes at once when the GPS provider is off; otherwise the layout stays shown.
        boolean onGPS = serviceGPS.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!onGPS){
            finish();
        }
    }
}
