/*
 * Polls the customer notices endpoint on a repeating alarm and posts one notification for each new
 * "app" item. setNAServiceAlarm schedules or cancels the alarm. Each firing runs onHandleIntent on
 * the IntentService worker thread. That method loads the NASdate cursor from the "PersonalAccount"
 * preferences into a field, sends it with the user id and token, saves the returned date_ins_new,
 * and then notifies. A run with no stored cursor only fetches a starting date, so it posts
 * nothing. ExecutorRatingService reads the same endpoint under its own cursor key.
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
import com.syvedor.android.syvedor.WorkExecutorsListActivity;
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

public class NewAnswerService extends IntentService {

    private static final String TAG = "NewAnswerService";

    /**
     * 180000 ms: about one run every three minutes, which the inexact alarm may shift.
     */
    private static final int REPEAT_INTERVAL = 1000 * 60 * 3;

    /**
     * Explicit intent for this service, wrapped by setNAServiceAlarm into the PendingIntent the
     * alarm fires.
     */
    public static Intent newIntent(Context context){
        return new Intent(context, NewAnswerService.class);
    }


    /**
     * Reassigned from preferences at the start of every run, so only the stored value carries the
     * cursor between runs.
     */
    private String NASdate;
    public NewAnswerService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "AlarmProgress");

        // Offline runs do nothing; the cursor stays put until a later alarm finds a connection.
        if(Syvedor.isNetworkAvailableAndConnected(this))
        {
            try{
                SharedPreferences sp = getSharedPreferences("PersonalAccount",MODE_PRIVATE);
                NASdate = sp.getString("NASdate",null);
                String id = SyvedorShareds.getUserId(this);

                // A stored cursor asks the server only for notices after it; the answer is an
                // object with a "response" member.
                if(NASdate != null){
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("id_users",id)
                            .add("token",SyvedorShareds.getUserToken(this))
                            .add("date_ins",NASdate)
                            .build();
                    Request request = new Request.Builder()
                            .url(SyvedorConst.url("https://api.example/api_2/notices/notices_customer_app.php"))
                            .post(formBody)
                            .build();

                    // Null when the call throws IOException. Parsing null then throws, and the run
                    // ends with NASdate unchanged.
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
                        // Saved before the items are processed, so the next request starts from
                        // date_ins_new even if an item below throws.
                        String date2 = resp.getString("date_ins_new");
                        Log.e("date2", date2);

                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("NASdate",date2);
                        edit.apply();

                        // Without "items" the answer only advances the cursor.
                        if(resp.has("items"))
                        {
                            JSONArray jsonArray = resp.getJSONArray("items");
                            // Each "app" item produces a notification, the newest (first) last;
                            // "rate" items on this path belong to ExecutorRatingService.
                            for (int k = jsonArray.length() - 1; k >= 0; k--) {
                                JSONObject jObject1 = jsonArray.getJSONObject(k);
                                if (!jObject1.optString("kind").equals("app")) continue;
                                String title = jObject1.getString("title");
                                String idWork = jObject1.getString("id_rabota");
                                Uri sonUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                // Notification id equals the work id, so a newer notice for the
                                // same work replaces the shown one. ExecutorRatingService posts
                                // under the same ids. A non-numeric id throws
                                // NumberFormatException, caught only by the outer catch, which
                                // ends the loop there.
                                int notificationId = Integer.parseInt(idWork);
                                // The notification opens WorkExecutorsListActivity for this work.
                                Intent i = WorkExecutorsListActivity.newIntent(this, idWork);
                                Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                                        R.drawable.ic_person_add_blue_500_48dp);
                                // The work id as request code gives each work its own
                                // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an
                                // existing one.
                                PendingIntent pi =PendingIntent.getActivity(this,notificationId,i,PendingIntent.FLAG_UPDATE_CURRENT);
                                // setAutoCancel dismisses the notification once it is tapped.
                                Notification notification = new NotificationCompat.Builder(this)
                                        .setTicker("Пользователь оставил отзыв на ваше задание")
                                        .setLargeIcon(icon)
                                        .setSmallIcon(R.drawable.syvedor_logo_small)
                                        .setContentTitle(title)
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Пользователь оставил отзыв"))
                                        .setContentText("Пользователь оставил отзыв")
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
                    // First run: the request omits date_ins, and the answer is a JSON array whose
                    // first element holds the starting date_ins_new.
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("id_users",id)
                            .add("token",SyvedorShareds.getUserToken(this))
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
                        // An empty array throws JSONException here, so nothing is saved and the
                        // next run repeats this branch.
                        JSONObject jObject = jsonArray.getJSONObject(0);
                        String date1 = jObject.getString("date_ins_new");
                        Log.e(TAG, date1);

                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("NASdate",date1);
                        edit.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }
            catch(Exception e){

                // Catches what the inner handlers let through, such as a bad work id; the
                // exception is logged and the alarm keeps firing.
                e.printStackTrace();
            }

        }

    }

    /**
     * isOn true starts the repeating alarm with an immediate first run; false cancels the alarm
     * and then the PendingIntent.
     */
    public static void setNAServiceAlarm(Context context, boolean isOn){
        Intent i = NewAnswerService.newIntent(context);
        // Request code 2 and flags 0 return the same PendingIntent for an equal intent, so cancel
        // matches what was set. ExecutorRatingService also uses code 2, but its intent names a
        // different component, so the PendingIntents differ.
        PendingIntent pi = PendingIntent.getService(context,2,i,0);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if(isOn){
            Log.e(TAG, "StartAlarm");
            // ELAPSED_REALTIME does not wake a sleeping device. Setting again with the same
            // PendingIntent replaces the existing alarm, so each call restarts the schedule from
            // now.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    REPEAT_INTERVAL, pi);
        }
        else{
            Log.e(TAG, "OffAlarm");
            alarmManager.cancel(pi);
            // Cancelling the PendingIntent as well means the next getService call builds a fresh
            // one.
            pi.cancel();
        }
    }


}
