/*
 * Polls a server for newly published work that matches the user's saved subscription and notifies
 * the user when some exist. Each run reads up to five category filters, a city id and the last
 * seen timestamp from the "PersonalAccount" preferences, and posts them synchronously on the
 * IntentService worker thread. It stores the returned date_ins_new for the next poll. If the
 * response has a non-empty items array, it shows one notification that opens WorkSearchActivity.
 * setServiceAlarm switches the polling on or off by scheduling or cancelling this service on a
 * repeating alarm.
 */
package com.syvedor.android.syvedor.SyvedorServices;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.WorkSearchActivity;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkNotificationService extends IntentService {

    private static final String TAG = "WorkNotificationService";

    /**
     * These fields are reloaded at the start of every run and are used only inside onHandleIntent.
     */
    private String dateIns;
    private String cityId;
    private int len;
    private String category1, category2, category3, category4, category5;

    /**
     * 180000 ms is 3 minutes. The alarm is inexact, so the system may shift or batch the actual
     * runs.
     */
    private static final int REPEAT_INTERVAL = 180000; //3 минуты

    public static Intent newIntent(Context context) {

        return new Intent(context, WorkNotificationService.class);
    }

    public WorkNotificationService() {
        // The name is used for the worker thread that runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no connection the run is skipped silently; the next alarm tries again.
        if (Syvedor.isNetworkAvailableAndConnected(this)) {
            // A single-slot holder for the timestamp returned by the server.
            final String[] dateInsNew = new String[1];
            try {
                Log.e(TAG, "AlarmProgress");

                final Intent WorkSearchActivityIntent = new Intent(this, WorkSearchActivity.class);

                SharedPreferences sharedPreferences = getSharedPreferences("PersonalAccount",Context.MODE_PRIVATE);
                len = 0;
                category1 = sharedPreferences.getString("c1", null);
                category2 = sharedPreferences.getString("c2", null);
                category3 = sharedPreferences.getString("c3", null);
                category4 = sharedPreferences.getString("c4", null);
                category5 = sharedPreferences.getString("c5", null);
                // On the first poll nothing is stored yet, so an empty date_ins is sent.
                dateIns = sharedPreferences.getString("dateInsNew", null);
                cityId = sharedPreferences.getString("cityIdWorkNot", null);

                // Missing values become empty strings, so each form field is sent with an empty
                // value rather than null.
                if (dateIns == null) dateIns = "";
                if (category1 == null) category1 = "";
                if (category2 == null) category2 = "";
                if (category3 == null) category3 = "";
                if (category4 == null) category4 = "";
                if (category5 == null) category5 = "";

                OkHttpClient client = new OkHttpClient();
                Log.e("OKHTTP3","startSendCat_Notif");
                final RequestBody formBody = new FormBody.Builder()
                        .add("token",SyvedorShareds.getUserToken(this))
                        .add("id_users",SyvedorShareds.getUserId(this))
                        .add("date_ins", dateIns)
                        .add("city_id", cityId)
                        .add("category1", category1)
                        .add("category2", category2)
                        .add("category3", category3)
                        .add("category4", category4)
                        .add("category5", category5)
                        .build();


                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.service.example/api_2/notices/notices_rabota.php"))
                        .post(formBody)
                        .build();

                try {
                    Response responses = null;
                    JSONObject json;
                    JSONArray jsonArray = null;

                    responses = client.newCall(request).execute();

                    String jsonData = responses.body().string();

                    Log.e(TAG, jsonData);

                    json = new JSONObject(jsonData);
                    Log.e("jsonBody", String.valueOf(json));

                    Log.d("OKHTTP3", "dateInsNew get DONE");

                    JSONObject response1 = json.getJSONObject("response");

                    // The timestamp is saved before items are checked, so the next poll asks only
                    // for work after this response. If parsing throws before this point, the old
                    // timestamp stays and the next run repeats the same query.
                    dateInsNew[0] = response1.getString("date_ins_new");
                    SharedPreferences preferences = getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("dateInsNew", dateInsNew[0]);
                    editor.apply();

                    // A response without an items key only advances the timestamp and shows
                    // nothing.
                    if (response1.has("items")) {
                        jsonArray = response1.getJSONArray("items"); //если есть новые задания, то парсится сразу весь массив
                        responses.close();

                        len = jsonArray.length();

                        Uri Sound;
                        Bitmap logo = null;

                        Sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_work_grey_600_24dp);


                        if (len != 0) {

                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                            // across runs instead of creating a new one each time.
                            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, WorkSearchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification n  = new NotificationCompat.Builder(this)
                                    .setTicker("Опубликовано новое задание по вашей подписке")
                                    .setLargeIcon(logo)
                                    .setSmallIcon(R.drawable.syvedor_logo_small)
                                    .setContentTitle("Калым")
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText("Опубликовано новое задание по вашей подписке"))
                                    .setContentText("Опубликовано новое задание по вашей подписке")
                                    .setContentIntent(resultPendingIntent)
                                    .setSound(Sound)
                                    .setAutoCancel(true)
                                    .build();

                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                            // Id 0 means a later batch replaces the earlier notification. For
                            // example, 3 new items in one poll produce a single notification, not
                            // three.
                            notificationManager.notify(0, n);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both branches build the same intent with request code 4, so the PendingIntent cancelled here
     * matches the one the alarm was set with.
     */
    public static void setServiceAlarm(Context context, boolean isOn) {
        Intent i = WorkNotificationService.newIntent(context);
        PendingIntent pi = PendingIntent.getService(context, 4, i, 0);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {
            Log.e(TAG,"StartAlarm");

            // The first run is due immediately. ELAPSED_REALTIME does not wake the device, so
            // while the device sleeps, runs wait until it wakes.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), REPEAT_INTERVAL, pi);
         } else {
            Log.e(TAG,"OffAlarm");

            alarmManager.cancel(pi);
            // Also invalidates the PendingIntent itself, not just the alarm.
            pi.cancel();
        }
    }

}
