/*
 * Polls a notices endpoint for comments on the user's works and posts one system notification per
 * returned item, each opening DownloadWorkActivity for its work. setCServiceAlarm schedules a run
 * every three minutes. Each run reads the date saved under CSdate in the PersonalAccount
 * preferences, posts it with the user id and token, and stores the date_ins_new the server answers
 * before notifying. With no saved date, a run only fetches and stores a starting date from an
 * array-shaped answer, so it posts nothing.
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

public class CommentsService extends IntentService {

    private static final String TAG = "CommentsService";
    /**
     * Three minutes in milliseconds (1000 * 60 * 3 = 180000), the period handed to
     * setInexactRepeating, which the system may stretch or batch.
     */
    private static final int REPEAT_INTERVAL = 1000 * 60 * 3;
    private String CSdate;

    /**
     * Explicit intent for this service; setCServiceAlarm wraps it in the PendingIntent the alarm
     * fires.
     */
    public static Intent newIntent(Context context){
        return new Intent(context, CommentsService.class);
    }

    public CommentsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "AlarmProgress");
        // Without a connection the run ends before reading or writing CSdate, so the next alarm
        // retries with the same date.
        if(!Syvedor.isNetworkAvailableAndConnected(this))return;

        try{
            SharedPreferences sharedPreferences = getSharedPreferences("PersonalAccount", MODE_PRIVATE);
            CSdate = sharedPreferences.getString("CSdate", null);
            String id_users = SyvedorShareds.getUserId(this);
            String response = null;
            // A saved date selects the incremental request, whose answer is an object with a
            // response member; null selects the first-run branch.
            if(CSdate != null) {
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", id_users)
                        .add("date_ins", CSdate)
                        .add("token", SyvedorShareds.getUserToken(this)).build();
                final Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://notices-api.example/api_2/notices/notices_customer_comments.php"))
                        .post(formBody)
                        .build();
                try {
                    Response response1 = client.newCall(request).execute();
                    response = response1.body().string();
                    Log.e(TAG, response);
                    response1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the request threw, response is still null, this parse fails, and a catch
                // block ends the run with CSdate unchanged.
                try {
                    JSONObject rootObject = new JSONObject(response).getJSONObject("response");
                    String CSdate = rootObject.getString("date_ins_new");
                    Log.e("date2", CSdate);

                    // The new date is saved before any notification is built, so the next poll
                    // sends it even if an item below fails and the rest of the loop is skipped.
                    SharedPreferences.Editor creator = sharedPreferences.edit();
                    creator.putString("CSdate", CSdate);
                    creator.apply();

                    // Each item becomes a notification of its own work, the newest (first) last.
                    if(rootObject.has("items")) {

                        JSONArray dataArray = rootObject.getJSONArray("items");
                        // notify replaces an earlier notification with the same id, so for two
                        // items of work 7 at indexes 1 and 0, index 1 is posted first and index 0
                        // replaces it and stays.
                        for (int k = dataArray.length() - 1; k >= 0; k--) {
                            JSONObject dataObject = dataArray.getJSONObject(k);

                            String title = dataObject.getString("title");

                            String id_work = dataObject.getString("id_rabota");
                            String text = dataObject.getString("comment");

                            Uri defaultSoundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            // A non-numeric id_rabota throws NumberFormatException, not a
                            // JSONException, so it reaches the outer catch and ends the loop.
                            int id = Integer.parseInt(id_work);
                            Intent intent1 = DownloadWorkActivity.newIntent(this, id_work);

                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_chat_bubble_blue_grey_300_48dp);

                            // The work id is also the request code, so FLAG_UPDATE_CURRENT changes
                            // only the extras of that work's own notification.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent1, PendingIntent.FLAG_UPDATE_CURRENT);


                            // BigTextStyle shows the whole comment when expanded, and auto-cancel
                            // removes the notification once tapped.
                            final Notification notification = new NotificationCompat.Builder(this)
                                    .setTicker(title)
                                    .setLargeIcon(bitmap)
                                    .setContentTitle(title)
                                    .setSmallIcon(R.drawable.syvedor_logo_small)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(text))
                                    .setContentText(text)
                                    .setContentIntent(pendingIntent)
                                    .setSound(defaultSoundUrl)
                                    .setAutoCancel(true)
                                    .build();

                            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                            notificationManager.notify(id, notification);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // No saved date yet: only fetch and store the latest date
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", id_users)
                        .add("token", SyvedorShareds.getUserToken(this)).build();
                final Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://notices-api.example/api_2/notices/notices_customer_comments.php"))
                        .post(formBody)
                        .build();
                try {
                    Response response1 = client.newCall(request).execute();
                    response = response1.body().string();
                    Log.e(TAG, response);
                    response1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The first-run answer is an array; only date_ins_new from its first element
                    // is used.
                    JSONArray rootArray = new JSONArray(response);
                    JSONObject rootObject = rootArray.getJSONObject(0);
                    String CSdate = rootObject.getString("date_ins_new");
                    Log.e(TAG, CSdate);

                    SharedPreferences.Editor creator = sharedPreferences.edit();
                    creator.putString("CSdate", CSdate);
                    creator.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The same intent and request code 5 make getService return a matching PendingIntent in both
     * branches, so cancel reaches the alarm the on branch set.
     */
    public static void setCServiceAlarm(Context context, boolean isOn){
        Intent i = CommentsService.newIntent(context);
        PendingIntent pi = PendingIntent.getService(context, 5, i, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            Log.e(TAG, "StartAlarm");
            // ELAPSED_REALTIME counts from boot and does not wake the device, so polls wait while
            // it sleeps; the first one fires immediately.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), REPEAT_INTERVAL, pi);
        } else {
            Log.e(TAG, "OffAlarm");
            am.cancel(pi);
            // Cancelling the PendingIntent too means a later getService call builds a fresh one.
            pi.cancel();
        }
    }
}
