/*
 * Runs the launch check that decides where the app opens, and lets the user retry it when it
 * cannot finish. onCreate starts a CheckBan task if the network is up; otherwise it shows the
 * retry card. CheckBan posts the stored user id and token (or only the version for a signed-out
 * user) to the main-info endpoint in the background. It saves the app status, greeting message,
 * ban data and account flags into the "PersonalAccount" preferences and SyvedorShareds. On the UI
 * thread it then opens one of three screens: the block screen, the main screen, or the login
 * screen after a full sign-out. Any failure brings the card back, so the user can retry by tapping
 * it.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.syvedor.android.syvedor.SyvedorServices.CommentsService;
import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorRatingService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.NewAnswerService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Активити стартовая.
 * Проверяем вход в программу
 */

public class StartActivity extends AppCompatActivity {

    private static final String TAG = "StartActivity";
    private static final String SYSTEM_MESSAGE = "MessageDialogFragment";

    /**
     * Retry card: visible only while no check is running and the last one failed or could not
     * start; the connect button inside it starts a new check.
     */
    private CardView card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        card = (CardView) findViewById(R.id.activity_start_card_view);

        TextView tv = (TextView) findViewById(R.id.activity_start_connect_button);
        // Each tap builds a new CheckBan because an AsyncTask instance can be executed only once.
        // The card hides until that check fails again, so one tap runs one check.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                card.setVisibility(View.GONE);
                new CheckBan().execute();
            }
        });

        // Crash reporting setup is best effort: an exception here is only logged and the launch
        // check still runs.
        try {
            Fabric.with(this, new Crashlytics());
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no connection the check is never started; the toast explains why and the card is
        // the only way to try again.
        if (Syvedor.isNetworkAvailableAndConnected(this)) {
            new CheckBan().execute();
        } else {
            Toast.makeText(StartActivity.this, "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
            card.setVisibility(View.VISIBLE);
        }


    }

    /*проверяем бан*/
    private class CheckBan extends AsyncTask<String, Void, String> {

        /**
         * Filled from system.status_app; stays null when the reply carries an error block or
         * cannot be read.
         */
        String status;
        String banStatus = "";
        String banDate = "";
        /**
         * Set when the user block contains its own error_code; together with errorCode "2" it
         * triggers the full sign-out path.
         */
        boolean exitApp=false;
        /**
         * Set only for network or JSON parse failures of the whole reply; onPostExecute then shows
         * the retry card and skips all navigation.
         */
        boolean hasError = false;
        String message;
        String newMesVer;
        /**
         * Starts empty rather than null so the equals checks in onPostExecute can run when no
         * error block came back.
         */
        String errorCode ="";

        @Override
        protected String doInBackground(String... strings) {

            // Edits made through ed are only saved by the apply call at the end of the success
            // branch; an error reply or a thrown exception drops them.
            SharedPreferences sPref = getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();

            OkHttpClient client = new OkHttpClient();
            FormBody formBody;
            // A null stored user id selects the anonymous request, which sends only the version;
            // otherwise id and token are sent with it.
            if(SyvedorShareds.getUserId(StartActivity.this) == null) {
                formBody = new FormBody.Builder()
                        .add("version", "3.0")
                        .build();
            }else {
                formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(StartActivity.this))
                        .add("token", SyvedorShareds.getUserToken(StartActivity.this))
                        .add("version", "3.0")
                        .build();
            }
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://app.example/api_2/users/get_main_info.php"))
                    .post(formBody)
                    .build();
            try{
                Response response = client.newCall(request).execute();
                // The body is read fully into a string before the response is closed below;
                // reading it after close would fail.
                String responseStr = response.body().string();

                Log.e(TAG,responseStr);

                JSONObject jsonR = new JSONObject(responseStr);

                response.close();

                // An error block is handled alone: only errorCode is taken, so status stays null
                // and nothing is written to preferences or SyvedorShareds.
                if(jsonR.has("error")){
                    JSONObject jsonError = jsonR.getJSONObject("error");
                    errorCode = jsonError.getString("error_code");
                } else {
                    // A missing system object or any of its three keys throws a JSONException,
                    // which the outer catch turns into hasError.
                    JSONObject jsonSys = jsonR.getJSONObject("system");
                    status = jsonSys.getString("status_app");
                    message = jsonSys.getString("message_hellow");
                    newMesVer = jsonSys.getString("message_hellow_version");
                    ed.putString("messageVerNew", newMesVer);

                    SyvedorShareds.setAppStatus(StartActivity.this, status);
                    SyvedorShareds.setPrivateMessage(StartActivity.this, message);

                    // Failures inside the user block are caught separately, so a bad user object
                    // does not set hasError. The step that throws skips the rest of the block, but
                    // earlier ed edits are still applied below.
                    if(jsonR.has("user")) {
                        try {
                            JSONObject jsonObject = jsonR.getJSONObject("user");
                            Log.e(TAG, String.valueOf(jsonObject));

                            if (jsonObject.has("user_status")) {
                                banStatus = jsonObject.getString("user_status");

                                if(jsonObject.has("date_end_ban")) {
                                    banDate = jsonObject.getString("date_end_ban");
                                    ed.putString("dateEndBan", banDate);
                                }

                                ed.putString("userStatus", banStatus);


                                /*проверяем есть ли оповещения*/
                                try {
                                    // Only turns the alert flag on, when count_alerts is anything
                                    // but "0"; a zero count leaves the flag as it was. A missing
                                    // key is caught here and does not stop the steps after it.
                                    if (!jsonObject.getString("count_alerts").equals("0")) {
                                        SyvedorShareds.setAlerts(StartActivity.this, true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (jsonObject.has("error_code")) {
                                String error_code = jsonObject.getString("error_code");
                                exitApp = true;

                                Log.e(TAG, error_code);
                            }

                            // Only "0" and "1" change the executor flag; any other value leaves it
                            // unchanged. A missing key throws and skips the count and pay updates
                            // that follow.
                            String statusEA = jsonObject.getString("status_executive");
                            if (statusEA.equals("0")) {
                                SyvedorShareds.setEA(StartActivity.this, false);
                            }
                            if (statusEA.equals("1")) {
                                SyvedorShareds.setEA(StartActivity.this, true);
                            }
                            if (jsonObject.has("count_contacts")) {
                                String count_contacts = jsonObject.getString("count_contacts");

                                SyvedorShareds.setCountContacts(StartActivity.this, count_contacts);

                            }
                            // A non-numeric pay status makes parseInt throw, which the catch above
                            // swallows, leaving the pay deduction unset.
                            SyvedorShareds.setPayStatus(StartActivity.this, Integer.parseInt(jsonObject.getString(SyvedorConst.PAY_STATUS)));
                            SyvedorShareds.setPayDeduction(StartActivity.this, jsonObject.getString(SyvedorConst.PAY_DEDUC));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ed.apply();
                }

            }catch (IOException | JSONException e) {
                e.printStackTrace();
                hasError = true;
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            try {
                if (!hasError) {

                    // errorCode "10" opens the block screen. Because status is still null in that
                    // case, the status check below throws, and the outer catch shows the card
                    // again.
                    if (!TextUtils.isEmpty(errorCode)) {
                        if (errorCode.equals("10")) {
                            Intent intent = new Intent(StartActivity.this, BlockActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    // Sign-out path. It cancels the eight alarms, deletes the cached small avatar,
                    // clears the "PersonalAccount" preferences and logs out of VK if signed in. It
                    // then closes every activity of this task below this one and starts login in a
                    // fresh task.
                    if (exitApp | errorCode.equals("2")) {

                        MainInfoService.setMainServiceAlarm(StartActivity.this, false);
                        CommentsService.setCServiceAlarm(StartActivity.this, false);
                        ExecutorApproveService.setEAServiceAlarm(StartActivity.this, false);
                        ExecutorRatingService.setERServiceAlarm(StartActivity.this, false);
                        NewAnswerService.setNAServiceAlarm(StartActivity.this, false);
                        PrivateDialogService.setPDServiceAlarm(StartActivity.this, false);
                        WorkNotificationService.setServiceAlarm(StartActivity.this, false);
                        DeveloperMessageService.setDMServiceAlarm(StartActivity.this, false);

                        File file = new File(getFilesDir(), "smallAvatar");
                        file.delete();

                        SharedPreferences sPref = StartActivity.this.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.clear();
                        ed.apply();
                        if (VKSdk.isLoggedIn()){
                            VKSdk.logout();
                        }
                        StartActivity.this.finishAffinity();
                        Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (status.equals("1")) {

                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {

                        Intent intent = new Intent(StartActivity.this, BlockActivity.class);
                        startActivity(intent);
                        finish();

                    }
                } else {
                    card.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                card.setVisibility(View.VISIBLE);
            }
        }
    }


    /*Проверяем статус приложения - заблокировано/не заблокировано*/
    private class CheckAppStatus extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String response = null;
            try {
                int versionSyvedor = StartActivity.this.getPackageManager().getPackageInfo(StartActivity.this.getPackageName(), 0).versionCode;

                OkHttpClient client = new OkHttpClient();

                FormBody formBody = new FormBody.Builder()
                        .add("version_syvedor", String.valueOf(versionSyvedor))
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app.example/api_2/count_all.php"))
                        .post(formBody)
                        .build();
                try {
                    Response response1 = client.newCall(request).execute();
                    response = response1.body().string();
                    response1.close();
                } catch (IOException io) {
                    io.printStackTrace();
                    Toast.makeText(StartActivity.this, "Соединение прервано, повторите попытку", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


            String status = null;
            try {
                JSONObject jsonR = new JSONObject(response);
                String message = null;

                Log.e("response", response);

                try {
                    status = jsonR.getString("status");
                    message = jsonR.getString("message");

                    Log.e("status", status);
                    Log.e("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SyvedorShareds.setAppStatus(StartActivity.this, status);
                SyvedorShareds.setPrivateMessage(StartActivity.this, message);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;

        }

        @Override
        protected void onPostExecute(String status) {
        }
    }


}
