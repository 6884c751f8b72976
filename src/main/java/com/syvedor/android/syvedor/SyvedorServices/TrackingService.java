/*
 * Runs as a foreground service that reports the device's position for one piece of work while it
 * runs. Each start command posts an ongoing notification titled from the intent and starts
 * high-accuracy fused location updates. Each fix is posted as form data, together with the stored
 * user token, the user id and the work id, on its own background thread. The client and callback
 * fields are shared between the start and onDestroy so updates can be removed. A broadcast with
 * action "stop" unregisters its receiver and stops the service.
 */
package com.syvedor.android.syvedor.SyvedorServices;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TrackingService extends Service {

    private static final String TAG = TrackingService.class.getSimpleName();
    private FusedLocationProviderClient client;
    private LocationCallback locationCallback;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs through start intents.
        Log.e(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(TAG, "onStartCommand");

        // The title may be null if the extra is absent, and the notification then shows no title.
        String workTitle = intent.getStringExtra("work_title");

        buildNotification(workTitle);

        String workId = intent.getStringExtra("work_id");

        requestLocationUpdates( workId );

        // After the system kills and restarts the service it hands back this same intent, never
        // null, so the work and its title are kept.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

        // Removes the callback registered in requestLocationUpdates, so no more fixes are
        // delivered or posted once the service is gone. There is none without the permission.
        if (locationCallback != null) client.removeLocationUpdates(locationCallback);

        stopSelf();
    }

    /**
     * Registered in buildNotification on each start and unregistered only here, just before the
     * service stops itself.
     */
    protected BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(stopReceiver);
            stopSelf();
        }
    };

    private void buildNotification(String workTitle){

        registerReceiver(stopReceiver, new IntentFilter("stop"));

        Notification notification;

        // setVisibility only exists from API 21, hence the version check. VISIBILITY_SECRET hides
        // the notification on a secure lock screen. Older devices get fixed content text instead.
        if (Build.VERSION.SDK_INT>=21) {
            notification = new Notification.Builder(this)
                    .setContentTitle(workTitle)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_location_on_red_a700_48dp)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle(workTitle)
                    .setContentText("Название задания")
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_location_on_red_a700_48dp)
                    .build();
        }

        // Makes the service foreground so the system is less likely to kill it. A restart reuses
        // id 198, so the notification is replaced rather than added.
        startForeground(198, notification);
    }

    private void requestLocationUpdates(final String workId) {
        Log.e(TAG, "requestLocationUpdates");
        // The interval is 10000 ms, so a fix is requested about every 10 seconds; the fused
        // provider may deliver sooner or later than that.
        LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A further start replaces the updates of the previous one instead of adding to them.
        if (locationCallback != null) client.removeLocationUpdates(locationCallback);

        // This runs after the removal above, so old updates are removed through the old client
        // before the field is replaced.
        client = LocationServices.getFusedLocationProviderClient(this);

        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission == PackageManager.PERMISSION_GRANTED) { // Request location updates and send each
            // received location to the server
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // When a result batches several fixes, only the most recent one is sent.
                    Location location = locationResult.getLastLocation();

                    if (location != null) {
                        double dLat;
                        double dLon;

                        dLat = location.getLatitude();
                        dLon = location.getLongitude();

                        Log.e("lat", String.valueOf(dLat));
                        Log.e("lng", String.valueOf(dLon));

                        // Coordinates are sent as plain decimal strings, e.g. a latitude of 55.75
                        // becomes "55.75".
                        sendCoord(workId,String.valueOf(dLat),String.valueOf(dLon));

                    } else {
                        Log.e(TAG, "location null");
                    }
                }

            };
            // A null looper delivers callbacks on the thread that registered them, which here is
            // the main thread that runs onStartCommand. That is why sendCoord moves the network
            // call to its own thread.
            client.requestLocationUpdates(request, locationCallback, null);

        } else {
            Log.e(TAG, "no permission");
        }

    }

    /**
     * Each fix gets a new thread and a new OkHttpClient. Any exception, including a failed
     * request, is printed and that fix is dropped without retry.
     */
    private void sendCoord (final String workId, final String lat, final String lng) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();

                    Log.e(TAG, "sendCoord");
                    Log.e("sendCoord", workId);

                    RequestBody formBody = new FormBody.Builder()
                            .add("token",SyvedorShareds.getUserToken(TrackingService.this))
                            .add("id_users",SyvedorShareds.getUserId(TrackingService.this))
                            .add("id_rabota", workId)
                            .add("lat",lat)
                            .add("lng",lng)
                            .add("version", "3.0")
                            .build();

                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.service.example/api_3/work/coordinates_insert.php"))
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();
                    // Reads the whole body into a string; closing the response afterwards releases
                    // its connection.
                    String responseData = response.body().string();
                    response.close();

                    Log.e("sendCoord", responseData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
