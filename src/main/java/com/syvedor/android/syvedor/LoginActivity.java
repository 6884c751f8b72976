/*
 * Signs a user in with email and password or with a VK id, and leads to registration, password
 * recovery or Google sign-up. Both sign-in paths run the same Login task: one argument means a VK
 * id and two mean email and password, and this picks both the form fields and the endpoint. On
 * success the returned user id and token are stored through SyvedorShareds, and MainActivity
 * replaces the whole task. Error code 4 after a VK attempt starts VK registration instead, and
 * code 10 opens BlockActivity. InformationActivity is told the chosen method through the how-enter
 * value set just before it starts.
 */
package com.syvedor.android.syvedor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import signin.GoogleSignInStandIn;

/**
 * Вход по email и паролю или через VK; отсюда же регистрация (email, VK или Google) и восстановление пароля.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Matched in onActivityResult to recognise the answer of the VK account screen.
     */
    private static final int REQUEST_VK = 1;

    private EditText mEmail;
    private EditText mPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);

        mEmail = (EditText) findViewById(R.id.activity_login_email);
        mPass = (EditText) findViewById(R.id.activity_login_pass);

        findViewById(R.id.activity_login_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.activity_login_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InformationActivity is started with no extras, so the registration method goes
                // through this stored how-enter value ("email", "google" or "vk").
                SyvedorShareds.setHowEnter(LoginActivity.this, "email");
                startActivity(new Intent(LoginActivity.this, InformationActivity.class));
            }
        });
        findViewById(R.id.activity_login_vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VK screen answers through onActivityResult, with the id in EXTRA_VK_ID.
                startActivityForResult(new Intent(LoginActivity.this, TieVKAccount.class), REQUEST_VK);
            }
        });
        findViewById(R.id.activity_login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result from the sign-in call counts as failure, and registration does not
                // start.
                if (GoogleSignInStandIn.signIn(LoginActivity.this) == null) {
                    Toast.makeText(LoginActivity.this, "Не удалось выполнить вход", Toast.LENGTH_LONG).show();
                    return;
                }
                SyvedorShareds.setHowEnter(LoginActivity.this, "google");
                startActivity(new Intent(LoginActivity.this, InformationActivity.class));
            }
        });
        findViewById(R.id.activity_login_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPassActivity.class));
            }
        });
    }

    /** VK вернул id пользователя: вход по нему, а для незнакомого id регистрация через VK. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with another request code, a cancel, or no data is ignored.
        if (requestCode == REQUEST_VK && resultCode == RESULT_OK && data != null) {
            String vkId = data.getStringExtra(TieVKAccount.EXTRA_VK_ID);
            // An empty id or the string "0" is rejected before any request is sent.
            if (TextUtils.isEmpty(vkId) || vkId.equals("0")) {
                Toast.makeText(this, "Не удалось выполнить вход", Toast.LENGTH_LONG).show();
                return;
            }
            // The id is stored under vkID in PersonalAccount before the request runs, so it stays
            // saved whether or not the login succeeds.
            getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE).edit()
                    .putString("vkID", vkId).apply();
            // A single argument makes Login use the VK endpoint.
            new Login().execute(vkId);
        }
    }

    private void attemptLogin() {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = mEmail.getText().toString().trim();
        String pass = mPass.getText().toString();
        // Both fields must be non-empty; otherwise a centred toast is shown and no request is
        // made.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pass)) {
            Toast t = Toast.makeText(this, "Введите email и пароль", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        } else {
            // Two arguments make Login use the email endpoint.
            new Login().execute(email, pass);
        }
    }

    /**
     * Runs one login request off the main thread. True means the id and token were saved. On
     * false, errorCode holds the server's code, or stays empty after a network or parse failure.
     */
    private class Login extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * Starts empty so onPostExecute can call equals on it even when doInBackground threw
         * before reading any error.
         */
        private String errorCode = "";
        /**
         * Set in doInBackground and read in onPostExecute to tell a failed VK login from a failed
         * email login.
         */
        private boolean byVk;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Вход");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Settings.Secure may return null here; the form then sends an empty hardware_id.
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                byVk = params.length == 1;
                FormBody.Builder form = byVk ? new FormBody.Builder().add("vk_id", params[0])
                        : new FormBody.Builder().add("email", params[0]).add("pass", params[1]);
                RequestBody body = form
                        .add("version", "3.0")
                        .add("hardware_id", androidId == null ? "" : androidId)
                        .add("hardware_name", Build.MANUFACTURER + " " + Build.MODEL)
                        .build();
                Request request = new Request.Builder()
                        .url(byVk ? SyvedorConst.url("https://api.example/api_2/users/login_vk.php")
                                : SyvedorConst.url("https://api.example/api_2/users/login_email.php"))
                        .post(body)
                        .build();
                // The call blocks until the reply arrives, which Android permits only off the main
                // thread, as here in doInBackground.
                Response response = new OkHttpClient().newCall(request).execute();
                String json = response.body().string();
                // The body is read fully into json before the response is closed.
                response.close();
                Log.e(TAG, json);

                JSONObject jsonObj = new JSONObject(json);
                // Any error object ends the attempt with its error_code. optString gives an empty
                // string if the code is missing, which leads to the generic retry toast.
                if (jsonObj.has("error")) {
                    errorCode = jsonObj.getJSONObject("error").optString("error_code");
                    return false;
                }
                // Both keys are required. If either is missing, getString throws, the catch
                // returns false and errorCode stays empty. If only token is missing, the id has
                // already been saved.
                SyvedorShareds.setUserId(LoginActivity.this, jsonObj.getString("id_users"));
                SyvedorShareds.setUserToken(LoginActivity.this, jsonObj.getString("token"));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismissed on every outcome, before any navigation.
            progressDialog.dismiss();
            if (success) {
                // The main service alarm is set unless the stored allow-all-services value is
                // "block".
                if (!SyvedorShareds.getAllowAllServices(LoginActivity.this).equals("block")) {
                    MainInfoService.setMainServiceAlarm(LoginActivity.this, true);
                }
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK removes the login screen and everything under it, so
                // Back from MainActivity does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (errorCode.equals("4") && byVk) {
                SyvedorShareds.setHowEnter(LoginActivity.this, "vk");
                startActivity(new Intent(LoginActivity.this, InformationActivity.class));
            } else if (errorCode.equals("4")) {
                Toast.makeText(LoginActivity.this, "Неверный email или пароль", Toast.LENGTH_LONG).show();
            } else if (errorCode.equals("10")) {
                startActivity(new Intent(LoginActivity.this, BlockActivity.class));
                finish();
            } else {
                Toast.makeText(LoginActivity.this, "Повторите попытку", Toast.LENGTH_LONG).show();
            }
        }
    }
}
