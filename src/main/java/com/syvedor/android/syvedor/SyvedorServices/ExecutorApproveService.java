/*
 * Polls for works on which the user has been chosen as executor and posts one notification per
 * returned work, opening DownloadWorkActivity for that work. setEAServiceAlarm schedules a run
 * every three minutes and keeps the on/off flag that getEAServiceStatus reads back. Each run posts
 * the EASdate saved in the PersonalAccount preferences with the user id and token, stores the
 * returned date_ins_new, then notifies. With no saved date, a run only fetches and stores that
 * date from an array-shaped answer.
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

public class ExecutorApproveService extends IntentService {

    private static final String TAG = "ExecutorApproveService";
    /**
     * Three minutes in milliseconds: 1000 * 60 * 3 = 180000.
     */
    private static final int REPEAT_INTERVAL = 1000 * 60 * 3;
    /**
     * Static, so it holds the last setEAServiceAlarm argument in this process only and starts at
     * false in a new process.
     */
    public static boolean status;
    private String EASdate;

    /**
     * Returns null rather than an intent when the context is null.
     */
    public static Intent newIntent(Context context){
        if(context != null) {
            return new Intent(context, ExecutorApproveService.class);
        }else return null;
    }

    public ExecutorApproveService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "AlarmProgress");
        // With no connection the run ends before reading or writing EASdate, so the next alarm
        // resends the same date.
        if(!Syvedor.isNetworkAvailableAndConnected(this))return;

        try{
            SharedPreferences sharedPreferences = getSharedPreferences("PersonalAccount", MODE_PRIVATE);
            EASdate = sharedPreferences.getString("EASdate", null);
            String id_users = SyvedorShareds.getUserId(this);
            String response = null;
            // A saved date selects the incremental request, whose answer is an object with a
            // response member; null selects the first-run branch.
            if(EASdate != null) {
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", id_users)
                        .add("date_ins", EASdate)
                        .add("token", SyvedorShareds.getUserToken(this)).build();
                final Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://notices-api.example/api_2/notices/notices_executor_app.php"))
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
                // block ends the run with EASdate unchanged.
                try {
                    JSONObject rootObject = new JSONObject(response).getJSONObject("response");
                    String newEASdate = rootObject.getString("date_ins_new");
                    Log.e("date2", newEASdate);

                    // The date is saved before the loop, so the next poll sends it even if an item
                    // fails and the remaining items are skipped.
                    SharedPreferences.Editor creator = sharedPreferences.edit();
                    creator.putString("EASdate", newEASdate);
                    creator.apply();

                    // Each item becomes a notification of its own work.
                    if(rootObject.has("items")) {

                        JSONArray dataArray = rootObject.getJSONArray("items");
                        // Items are posted in array order and notify replaces by id, so for two
                        // items of work 7 at indexes 0 and 1, index 1 is posted last and stays.
                        for (int k = 0; k < dataArray.length(); k++) {
                            JSONObject dataObject = dataArray.getJSONObject(k);

                            String title = dataObject.getString("title");

                            String id_work = dataObject.getString("id_rabota");
                            // Every item gets this same fixed text; only the title varies.
                            String text = "Вас выбрали исполнитлем";

                            Uri defaultSoundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            // A non-numeric id_rabota throws NumberFormatException into the outer
                            // catch, ending the loop.
                            int id = Integer.parseInt(id_work);
                            Intent intent1 = DownloadWorkActivity.newIntent(this, id_work);

                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_assignment_turned_in_blue_500_48dp);

                            // The work id is also the request code, so FLAG_UPDATE_CURRENT changes
                            // only the extras of that work's own notification.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent1, PendingIntent.FLAG_UPDATE_CURRENT);


                            final Notification notification = new NotificationCompat.Builder(this)
                                    .setTicker("Вас выбрали исполнитлем в задании" + title)
                                    .setLargeIcon(bitmap)
                                    .setSmallIcon(R.drawable.syvedor_logo_small)
                                    .setContentTitle(title)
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
                        .url(SyvedorConst.url("https://notices-api.example/api_2/notices/notices_executor_app.php"))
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
                    // is used and nothing is notified.
                    JSONArray rootArray = new JSONArray(response);
                    JSONObject rootObject = rootArray.getJSONObject(0);
                    String newEASdate = rootObject.getString("date_ins_new");
                    Log.e(TAG, newEASdate);

                    SharedPreferences.Editor creator = sharedPreferences.edit();
                    creator.putString("EASdate", newEASdate);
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
     * Records isOn in status before scheduling, so getEAServiceStatus reports the request even if
     * AlarmManager work below throws.
     */
    public static void setEAServiceAlarm(Context context, boolean isOn){
        status = isOn;
        Intent i = ExecutorApproveService.newIntent(context);
        // Request code 0 matches in both branches, so cancel finds the registered PendingIntent;
        // the intent's target class keeps it distinct from DeveloperMessageService's code-0
        // intent.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            Log.e(TAG, "StartAlarm");
            // ELAPSED_REALTIME does not wake the device; the first run fires immediately and later
            // ones roughly every three minutes.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), REPEAT_INTERVAL, pi);
        } else {
            Log.e(TAG, "OffAlarm");
            am.cancel(pi);
            // Cancelling the PendingIntent itself lets a later call create a fresh one.
            pi.cancel();
        }
    }

    /**
     * Reports the flag from the last setEAServiceAlarm call in this process, not whether
     * AlarmManager still holds the alarm.
     */
    public static boolean getEAServiceStatus(){
        return status;
    }
}
