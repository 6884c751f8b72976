/*
 * Polls the customer notices endpoint on a repeating alarm and posts one notification for each new
 * "rate" item. setERServiceAlarm schedules or cancels the alarm. Each firing runs onHandleIntent
 * on the IntentService worker thread. That method reads the ERSdate cursor from the
 * "PersonalAccount" preferences, posts it with the user id and token, stores the returned
 * date_ins_new as the next cursor, and then notifies. When no cursor is stored yet, the run only
 * fetches a starting date and posts nothing. NewAnswerService calls the same endpoint but keeps
 * its own cursor key, so the two cursors advance independently.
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

import com.syvedor.android.syvedor.DownloadWorkActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecutorRatingService extends IntentService {

    private static final String TAG = "ExecutorRatingService";

    /**
     * 1000 * 60 * 3 = 180000 ms, so the alarm asks for a run about every three minutes;
     * setInexactRepeating lets the system shift each run.
     */
    private static final int REPEAT_INTERVAL = 1000 * 60 * 3;

    /**
     * Explicit intent for this service; setERServiceAlarm wraps it in the PendingIntent that the
     * alarm fires.
     */
    public static Intent newIntent(Context context){
        return new Intent(context,ExecutorRatingService.class);
    }


    /**
     * IntentService uses this name for its worker thread.
     */
    public ExecutorRatingService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "AlarmProgress");

        // Without a connection the run does nothing and leaves the cursor as it is; the next alarm
        // tries again.
        if(Syvedor.isNetworkAvailableAndConnected(this))
        {
            try{
                SharedPreferences sp = getSharedPreferences("PersonalAccount",MODE_PRIVATE);
                // Null means no run has stored a cursor yet, which selects the first-run branch
                // below.
                String ERSdate = sp.getString("ERSdate",null);
                String id = SyvedorShareds.getUserId(this);

                // With a cursor, the request asks for notices newer than it, and the answer is an
                // object holding "response".
                if(ERSdate != null){
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("id_users",id)
                            .add("token", SyvedorShareds.getUserToken(this))
                            .add("date_ins",ERSdate)
                            .build();
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.example/api_2/notices/notices_customer_app.php"))
                            .post(formBody)
                            .build();

                    // Stays null if the call throws IOException. The parse below then throws, and
                    // the run ends without touching the cursor.
                    String jsonData = null;
                    try {
                        Response response = client.newCall(request).execute();
                        jsonData = response.body().string();
                        Log.e(TAG, jsonData);
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try{
                        JSONObject jObject = new JSONObject(jsonData);
                        JSONObject resp = jObject.getJSONObject("response");
                        // The cursor is stored before the items are read, so the next request
                        // starts from date_ins_new even if handling an item below throws.
                        String date2 = resp.getString("date_ins_new");
                        Log.e("date2", date2);

                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("ERSdate",date2);
                        edit.apply();

                        // An answer without "items" only moves the cursor forward.
                        if(resp.has("items"))
                        {
                            JSONArray jsonArray = resp.getJSONArray("items");
                            // Each "rate" item produces a notification, the newest (first) last;
                            // "app" items on this path belong to NewAnswerService.
                            for (int k = jsonArray.length() - 1; k >= 0; k--) {
                                JSONObject jObject1 = jsonArray.getJSONObject(k);
                                if (!jObject1.optString("kind").equals("rate")) continue;
                                String title = jObject1.getString("title");
                                String idWork = jObject1.getString("id_rabota");
                                Uri sonUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                // The work id doubles as the notification id, so a later notice
                                // for the same work replaces the earlier one instead of stacking.
                                // NewAnswerService also notifies under the work id. A non-numeric
                                // id throws NumberFormatException, which only the outer catch
                                // handles, so the loop stops at that item.
                                int notificationId = Integer.parseInt(idWork);
                                Intent i = DownloadWorkActivity.newIntent(this, idWork);
                                Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                                        R.drawable.ic_assignment_turned_in_blue_500_48dp);
                                // Using the work id as request code keeps a separate PendingIntent
                                // per work, and FLAG_UPDATE_CURRENT refreshes its extras if one
                                // already exists for that id.
                                PendingIntent pi =PendingIntent.getActivity(this,notificationId,i,PendingIntent.FLAG_UPDATE_CURRENT);
                                // Tapping opens DownloadWorkActivity for the work, and
                                // setAutoCancel then removes the notification.
                                Notification notification = new NotificationCompat.Builder(this)
                                        .setTicker("Задание "+title+" завершено")
                                        .setLargeIcon(icon)
                                        .setSmallIcon(R.drawable.syvedor_logo_small)
                                        .setContentTitle("Оцените, пожалуйста, заказчика!")
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Оцените, пожалуйста, заказчика!"))
                                        .setContentText(title)
                                        .setContentIntent(pi)
                                        .setSound(sonUri)
                                        .setAutoCancel(true)
                                        .build();
                                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                                notificationManagerCompat.notify(notificationId,notification);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // First run: no date_ins is sent, and the server answers with a JSON array
                    // whose first element carries the starting date_ins_new.
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("id_users",id)
                            .add("token", SyvedorShareds.getUserToken(this))
                            .build();
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.example/api_2/notices/notices_customer_app.php"))
                            .post(formBody)
                            .build();
                    String jsonData = null;
                    try {
                        Response response = client.newCall(request).execute();
                        jsonData = response.body().string();
                        Log.e(TAG, jsonData);
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray jsonArray = new JSONArray(jsonData);
                        // An empty array makes getJSONObject(0) throw JSONException, so no cursor
                        // is saved and the next run takes this branch again.
                        JSONObject jObject = jsonArray.getJSONObject(0);
                        String date1 = jObject.getString("date_ins_new");
                        Log.e(TAG, date1);

                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("ERSdate",date1);
                        edit.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            catch(Exception e){

                // Catches what the inner handlers miss, such as a bad work id, so the exception is
                // only logged; the alarm keeps firing.
                e.printStackTrace();
            }

        }

    }

    /**
     * isOn true schedules the repeating alarm with its first run at once; false cancels both the
     * alarm and the PendingIntent.
     */
    public static void setERServiceAlarm(Context context, boolean isOn){
        Intent i = ExecutorRatingService.newIntent(context);
        // With request code 2 and flags 0, an equal intent returns the same PendingIntent on each
        // call, so the off branch matches the alarm set by the on branch. NewAnswerService also
        // uses code 2, but its intent names another component, so the two stay distinct.
        PendingIntent pi = PendingIntent.getService(context,2,i,0);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if(isOn){
            Log.e(TAG, "StartAlarm");
            // ELAPSED_REALTIME does not wake the device, so a due run waits until the device is
            // awake. Setting the alarm again with the same PendingIntent replaces the earlier one,
            // so each call restarts the schedule with an immediate run.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    REPEAT_INTERVAL, pi);
        }
        else{
            Log.e(TAG, "OffAlarm");
            alarmManager.cancel(pi);
            // Cancelling the PendingIntent as well means the next getService call creates a fresh
            // one.
            pi.cancel();
        }
    }

}
