/*
 * Polls the dialogs notices endpoint on a repeating alarm and posts a notification for each new
 * message item. setPDServiceAlarm records the requested state in the static status flag and
 * schedules or cancels the alarm. Each firing runs onHandleIntent on the IntentService worker
 * thread. That method reads the PDSdate cursor from the "PersonalAccount" preferences, sends it
 * with the user id and token, saves date_ins_new, and hands each item to sendNewDialog. A run
 * without a stored cursor only fetches a starting date. getPDServiceStatus returns whatever
 * setPDServiceAlarm last wrote.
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

import com.syvedor.android.syvedor.PrivateChatActivity;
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

public class PrivateDialogService extends IntentService {

    private static final String TAG = "PrivateDialogService";

    /**
     * 180000 ms, so roughly one poll every three minutes, shifted as the inexact alarm allows.
     */
    private static final int REPEAT_INTERVAL = 1000 * 60 * 3;

    /**
     * Overwritten for each item in the loop and passed straight to sendNewDialog; after a run they
     * hold the values of item 0.
     */
    private String title, workId;
    /**
     * Static, so it lasts only as long as the process. After a restart it reads false until
     * setPDServiceAlarm runs again, even if an earlier alarm is still registered.
     */
    public static boolean status;


    /**
     * Explicit intent that setPDServiceAlarm wraps in the alarm's PendingIntent.
     */
    public static Intent newIntent(Context context){
        return new Intent(context, PrivateDialogService.class);
    }


    public PrivateDialogService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "AlarmProgress");

        // Offline runs skip the request and leave PDSdate unchanged.
        if(Syvedor.isNetworkAvailableAndConnected(this))
        {
            try{
                SharedPreferences sp = getSharedPreferences("PersonalAccount",MODE_PRIVATE);
                // Null means no cursor has been stored yet, which selects the first-run branch.
                String PDSdate = sp.getString("PDSdate",null);
                String id = SyvedorShareds.getUserId(this);

                // With a cursor, the request asks for messages after it, and the answer is an
                // object holding "response".
                if(PDSdate != null){
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("id_users",id)
                            .add("date_ins",PDSdate)
                            .add("token", SyvedorShareds.getUserToken(this))
                            .build();
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.example/api_2/notices/notices_dialogs.php"))
                            .post(formBody)
                            .build();
                    // Remains null if the call throws IOException. The parse below then throws,
                    // and the run ends before the cursor is saved.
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
                        // Stored before any item is handled, so the next request starts from
                        // date_ins_new even if an item below throws.
                        String date2 = resp.getString("date_ins_new");
                        Log.e("date2", date2);

                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("PDSdate",date2);
                        edit.apply();

                        // An answer without "items" only advances the cursor.
                        if(resp.has("items"))
                        {
                            JSONArray jsonArray = resp.getJSONArray("items");
                            // Every item is notified, the newest (first) last, so each work's
                            // notification ends on its newest message.
                            for (int k = jsonArray.length() - 1; k >= 0; k--) {
                                JSONObject jObject1 = jsonArray.getJSONObject(k);
                                title = jObject1.getString("title");
                                workId = jObject1.getString("id_rabota");
                                Log.e(TAG,"1workId " + workId);
                                // Work id as notification id: several messages for one work
                                // collapse into one notification, which ends up showing item 0. A
                                // non-numeric id throws NumberFormatException, which only the
                                // outer catch handles, stopping the loop there.
                                int notificationId = Integer.parseInt(workId);
                                String message = jObject1.getString("message");
                                sendNewDialog(title,workId,notificationId,message);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    // First run: date_ins is left out, and the server answers with a JSON array
                    // whose first element carries the starting date.
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("id_users",id)
                            .add("token", SyvedorShareds.getUserToken(this))
                            .build();
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.example/api_2/notices/notices_dialogs.php"))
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
                        // An empty array throws JSONException here, so PDSdate stays unset and the
                        // next run repeats this branch.
                        JSONObject jObject = jsonArray.getJSONObject(0);
                        String date = jObject.getString("date_ins_new");
                        Log.e(TAG, date);

                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("PDSdate",date);
                        edit.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            catch(Exception e){

                // Logs exceptions the inner handlers miss, such as a bad work id; the alarm keeps
                // firing.
                e.printStackTrace();
            }

        }

    }

    /**
     * isOn true schedules the repeating alarm with an immediate first run; false cancels the alarm
     * and the PendingIntent.
     */
    public static void setPDServiceAlarm(Context context, boolean isOn){
        // Written on both branches before AlarmManager is touched, so it matches the last isOn
        // passed in.
        status = isOn;
        Intent i = PrivateDialogService.newIntent(context);
        // Request code 0 with flags 0 returns the same PendingIntent for an equal intent, which
        // lets the cancel branch match the alarm that was set.
        PendingIntent pi = PendingIntent.getService(context,0,i,0);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if(isOn){
            Log.e(TAG, "StartAlarm");
            // ELAPSED_REALTIME does not wake the device. Setting again with the same PendingIntent
            // replaces the existing alarm and restarts it from now.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    REPEAT_INTERVAL, pi);
        }
        else{
            Log.e(TAG, "OffAlarm");
            alarmManager.cancel(pi);
            // Cancelling the PendingIntent means the next getService call creates a new one.
            pi.cancel();
        }
    }

    /**
     * Posts one message notification; id is the work id and notificationId its numeric form.
     */
    private void sendNewDialog(String title, String id,int notificationId, String message){
        Log.e("sendNewDialog","id " + id);
        Uri sonUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Tapping opens PrivateChatActivity for this work, with the title passed along.
        Intent i = PrivateChatActivity.newIntent(this,id,title);
        // The per-work request code keeps one PendingIntent per work; FLAG_UPDATE_CURRENT
        // refreshes its extras when a newer message arrives.
        PendingIntent pi = PendingIntent.getActivity(this,notificationId,i,PendingIntent.FLAG_UPDATE_CURRENT);

        Log.e(TAG,"2workId " + id);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
               R.drawable.ic_message_grey_600_48dp);
        // The message serves as both the collapsed text and the BigTextStyle body, so a long
        // message shows in full when expanded; setAutoCancel removes the notification on tap.
        Notification notification = new NotificationCompat.Builder(this)
                .setTicker("у вас новое сообщение")
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.syvedor_logo_small)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(pi)
                .setSound(sonUri)
                .setAutoCancel(true)
                .build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(notificationId,notification);
    }

    /**
     * Reflects only the last value set in this process, not whether AlarmManager still holds the
     * alarm.
     */
    public static boolean getPDServiceStatus(){
        return status;
    }

}
