package com.syvedor.android.syvedor.SyvedorServices;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Сервис получает главную информацию о пользователе и по количеству
 * работ и откликов включает или отключает сервисы уведомлений.
 */

public class MainInfoService extends IntentService {
    private static final String TAG = "MainInfoService";
    /**
     * Repeat interval in milliseconds: 1000 * 60 * 3 = 180000, three minutes.
     */
    private static final int REPEAT_INTERVAL = 1000  * 60 * 3;



    public MainInfoService() {
        super(TAG);
    }

    public static Intent newIntent(Context context){
        return new Intent(context, MainInfoService.class);
    }

    /**
     * Reads the user's counts and switches each notification poller to match. A poller stays on
     * only while its count is non-zero and the user has not blocked it in the settings.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG, "Progress");

        if(Syvedor.isNetworkAvailableAndConnected(this))
        {
            try{

                String result = null;
                String id = SyvedorShareds.getUserId(this);
                String token = SyvedorShareds.getUserToken(this);
                // A network or JSON error stops the run where it happens. Alarms already switched
                // keep their new state, and later ones are left untouched.
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id_users",id)
                        .add("token", token)
                        .add("version","3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/get_main_info.php"))
                        .post(formBody)
                        .build();
                Response response;

                try {

                    response = client.newCall(request).execute();
                    result = response.body().string();
                    Log.d("ressss", result);

                    JSONObject json = new JSONObject(result);
                    response.close();

                   //-----Работы со статусом 1
                    JSONObject resp = json.getJSONObject("user");
                    // A missing key ends the run here through the catch below, before any alarm
                    // changes.
                    String countWorkExecutor = resp.getString("count_rabota_executor");
                    Log.e("countWorkExecutor", countWorkExecutor);
                    String countRabotaStatus1 = resp.getString("count_rabota_status1");
                    Log.e("countWorkStatus1", countRabotaStatus1);


                        // getString returns numbers as text, so a count of 0 compares equal to
                        // "0". Any other text counts as non-zero and turns the pollers on.
                        if(countRabotaStatus1.equals("0")){
                            NewAnswerService.setNAServiceAlarm(this,false);
                            CommentsService.setCServiceAlarm(this,false);
                            Log.e(TAG,"NewAnswerServiceOFF");
                        }
                        else{
                            NewAnswerService.setNAServiceAlarm(this,allowed(SyvedorShareds.getAllowNAService(this)));
                            CommentsService.setCServiceAlarm(this,allowed(SyvedorShareds.getAllowCService(this)));
                            Log.e(TAG,"NewAnswerServiceON");

                        }

                    //-----Работы со статусом 2
                    String countRabotaStatus2 = resp.getString("count_rabota_status2");
                    Log.e("countWorkStatus2", countRabotaStatus2);

                        // Dialog polling follows the works in status 2 the user ordered or executes.
                        if(countRabotaStatus2.equals("0") && countWorkExecutor.equals("0")){
                            PrivateDialogService.setPDServiceAlarm(this,false);
                            Log.e(TAG,"PrivateDialogServiceOFF");
                        }
                        else {
                            PrivateDialogService.setPDServiceAlarm(this,allowed(SyvedorShareds.getAllowPDService(this)));
                            Log.e(TAG,"PrivateDialogServiceON");

                        }


                    //-----Отклики исполнителя
                    String countExecutor = resp.getString("count_executor_app");
                    Log.e("countExecutorAnswers", countExecutor);
                    // Approval polling follows the count of the executor's answers alone.
                    if(countExecutor.equals("0")){
                        ExecutorApproveService.setEAServiceAlarm(this,false);
                        Log.e(TAG,"ExecutorApproveServiceOFF");
                    }
                    else{
                        ExecutorApproveService.setEAServiceAlarm(this,allowed(SyvedorShareds.getAllowEAService(this)));
                        Log.e(TAG,"ExecutorApproveServiceON");
                    }

                    // A work the user executes ends with a "rate the customer" notice, so rating
                    // polling starts here and keeps running after the work is done.
                    if(!countWorkExecutor.equals("0")){
                        ExecutorRatingService.setERServiceAlarm(this,allowed("allow"));
                    }

                    // When all four counts are zero, this service cancels its own alarm. It stays
                    // off until setMainServiceAlarm(context, true) is called again.
                    if((countRabotaStatus1.equals("0")) && (countRabotaStatus2.equals("0"))
                            && (countExecutor.equals("0")) && (countWorkExecutor.equals("0")))
                    {
                        setMainServiceAlarm(this, false);
                        Log.e(TAG,"MainInfoServiceOFF");
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }


        }

    }

    /** False when the user blocked all notifications or this poller's own switch. */
    private boolean allowed(String service){
        return !SyvedorShareds.getAllowAllServices(this).equals("block") && !service.equals("block");
    }

    /**
     * Request code 1 keeps this alarm apart from the other pollers. The same code and Intent are
     * needed to cancel it.
     */
    public static void setMainServiceAlarm(Context context, boolean isOn){
        Intent i = MainInfoService.newIntent(context);
        PendingIntent pi = PendingIntent.getService(context,1,i,0);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if(isOn){
            Log.e(TAG, "StartAlarm");
            // First run is due at once, then roughly every three minutes; the alarm does not wake
            // the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),REPEAT_INTERVAL, pi);
        }
        else{
            Log.e(TAG, "OffAlarm");
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }
}
