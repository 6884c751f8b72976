/*
 * Polls for messages from the developer and, when the answer lists any, posts one notification for
 * the first message, which opens the developer chat. setDMServiceAlarm schedules a run every six
 * minutes and records the on/off choice in status. Each run posts the DMSdate saved in the
 * PersonalAccount preferences with the user id and token, and stores the returned date_ins_new
 * before notifying. With no saved date, a run calls the notices_dialogs endpoint instead, only to
 * store a starting date.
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

import com.syvedor.android.syvedor.DeveloperChatActivity;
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

public class DeveloperMessageService extends IntentService{

    private static final String TAG = "DeveloperMessageService";
    /**
     * Six minutes in milliseconds: 1000 * 60 * 6 = 360000.
     */
    private static final int REPEAT_INTERVAL = 1000 * 60 * 6;
    /**
     * Static, so it reflects only the last setDMServiceAlarm call in this process; a new process
     * starts it at false whatever AlarmManager still holds.
     */
    public static boolean status;
    private String title;
    private String workId;

    public static Intent newIntent(Context context){
        return new Intent(context, DeveloperMessageService.class);
    }

    public DeveloperMessageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "AlarmProgress");
        // With no connection the run stops before touching DMSdate, so the next alarm resends the
        // same date.
        if(!Syvedor.isNetworkAvailableAndConnected(this))return;

        try{
            SharedPreferences sharedPreferences = getSharedPreferences("PersonalAccount", MODE_PRIVATE);
            String DMSdate = sharedPreferences.getString("DMSdate", null);
            String id_users = SyvedorShareds.getUserId(this);
            String response = null;
            // A saved date selects the notices_feedback request; null selects the first-run
            // branch, which uses a different endpoint and answer shape.
            if(DMSdate != null) {
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", id_users)
                        .add("date_ins", DMSdate)
                        .add("token", SyvedorShareds.getUserToken(this)).build();
                final Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://notices-api.example/api_2/notices/notices_feedback.php"))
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
                // A failed request leaves response null, this parse then fails, and a catch block
                // ends the run with DMSdate unchanged.
                try {
                    JSONObject rootObject = new JSONObject(response).getJSONObject("response");
                    String newDMSdate = rootObject.getString("date_ins_new");
                    Log.e("date2", newDMSdate);

                    // The date is stored before the notification is built, so a failure below does
                    // not stop the next poll from sending the new date.
                    SharedPreferences.Editor creator = sharedPreferences.edit();
                    creator.putString("DMSdate", newDMSdate);
                    creator.apply();

                    if(rootObject.has("items")) {
                        JSONArray rootArray = rootObject.getJSONArray("items");
                        // Only the item at index 0 is notified; any further items are not read,
                        // though the new date is already saved.
                        JSONObject messageObject = rootArray.getJSONObject(0);
                        String message = messageObject.getString("message");
                        // The message id becomes the notification id, so a later message with the
                        // same id replaces the shown one; a non-numeric id throws
                        // NumberFormatException into the outer catch.
                        int id = Integer.parseInt(messageObject.getString("id"));
                        sendNewDialog(id, message);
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
                        .url(SyvedorConst.url("https://notices-api.example/api_2/notices/notices_dialogs.php"))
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
                    // is kept and nothing is notified.
                    JSONArray rootArray = new JSONArray(response);
                    JSONObject rootObject = rootArray.getJSONObject(0);
                    String newDMSdate = rootObject.getString("date_ins_new");
                    Log.e(TAG, newDMSdate);

                    SharedPreferences.Editor creator = sharedPreferences.edit();
                    creator.putString("DMSdate", newDMSdate);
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
     * Request code 0 matches in both branches, so cancel finds the PendingIntent the on branch
     * registered; its target class keeps it apart from other services' code-0 intents.
     */
    public static void setDMServiceAlarm(Context context, boolean isOn){
        status = isOn;
        Intent i = DeveloperMessageService.newIntent(context);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (isOn) {
            Log.e(TAG, "StartAlarm");
            // ELAPSED_REALTIME does not wake the device, and the first run fires at once.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), REPEAT_INTERVAL, pi);
        } else {
            Log.e(TAG, "OffAlarm");
            am.cancel(pi);
            pi.cancel();
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message, since
     * the chat intent carries no extras to tell them apart.
     */
    private void sendNewDialog(int id, String message){
        Log.e(TAG, "sendNewDialog");
        Uri defaultSoundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this, DeveloperChatActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_message_grey_600_48dp);

        final Notification notification = new NotificationCompat.Builder(this)
                .setTicker("Калым. От разработчика")
                .setLargeIcon(bitmap)
                .setContentTitle("Калым. От разработчика")
                .setSmallIcon(R.drawable.syvedor_logo_small)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message))
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUrl)
                .setAutoCancel(true)
                .build();

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(id, notification);
    }
}
