/*
 * Starts location tracking for whoever launched it. Tracking starts only when GPS is on and fine
 * location permission is held or granted, and this screen otherwise closes. All extras of the
 * launching intent are copied into the TrackingService start intent. The stop button broadcasts
 * "stop", shows a notice and closes the screen.
 */
package com.syvedor.android.syvedor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.syvedor.android.syvedor.SyvedorServices.TrackingService;

public class UserTrackerActivity extends AppCompatActivity {

    /**
     * Request code for the location permission dialog; onRequestPermissionsResult does not check
     * it because this is the only request made.
     */
    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tracker);

        LocationManager serviceGPS = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Closes at once when the GPS provider is off; otherwise, once the location permission is
        // granted, it starts sending the location for the work it was opened with.
        boolean onGPS = serviceGPS.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!onGPS){
            finish();
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // putExtras copies every extra of the intent that opened this screen, so the service
            // gets the same work data.
            startService(new Intent(this, TrackingService.class).putExtras(getIntent()));
        } else {
            // The user's answer arrives in onRequestPermissionsResult, which starts the service or
            // closes the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }

        // TrackingService stops on the "stop" broadcast.
        findViewById(R.id.user_tracker_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBroadcast(new Intent("stop"));
                Toast.makeText(UserTrackerActivity.this, R.string.attention_off_track, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted, which is treated the same as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, TrackingService.class).putExtras(getIntent()));
        } else {
            finish();
        }
    }
}
