/*
 * Lets the user ask for a password reset by email: attemptSend checks the typed address and, if it
 * passes, starts SendEmail, which posts it to the recovery endpoint off the main thread. The
 * address travels through the mEmail field, which attemptSend sets on the UI thread before the
 * task starts and doInBackground reads. doInBackground turns the server's JSON into a status
 * string, and onPostExecute picks one of three toasts from that string.
 */
package com.syvedor.android.syvedor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassActivity extends AppCompatActivity{
    private static final String TAG = "ForgotPassActivity";

    private EditText email;

    /**
     * Written by attemptSend before each SendEmail starts, and read only by that task's
     * doInBackground.
     */
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);

        email = (EditText) findViewById(R.id.activity_forgot_pass_email);
        // Long press is turned off on this field, so the text selection menu does not open from
        // it.
        email.setLongClickable(false);

        Button send_email = (Button) findViewById(R.id.activity_forgot_pass_send_email);
        send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSend();
            }
        });
    }

    // метод для проверки корректности введенных данных перед отправкой
    private void attemptSend() {

        mEmail = email.getText().toString();

        // Only the exactly empty string takes this branch; a blank entry such as " " goes on to
        // isEmailValid and fails there because it has no "@".
        if (mEmail.equals("")) {
            Toast t = Toast.makeText(this,
                    "Вы не заполнили поле Эмейла", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0); //Расположение
            t.show();
            email.setError("Пустое поле!");
        } else if (!isEmailValid(mEmail)) {
            email.setError("Введите правильный email");
        } else new ForgotPassActivity.SendEmail().execute();
    }

    // метод для проверки корректности эмейла
    private boolean isEmailValid(String email) {
        // Only checks for an "@" anywhere in the text, so "a@" passes and "name.mail.com" fails.
        return email.contains("@");
    }

    // класс для отправки запроса на восстановление пароля
    private class SendEmail extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            // A new client is built for each request; nothing is reused between sends.
            OkHttpClient client = new OkHttpClient();

            Log.d("OKHTTP3", "startSendingEmail");

            // The form carries a fixed "version" value of "3.0" next to the email being recovered.
            RequestBody formBody = new FormBody.Builder()
                    .add("version", "3.0")
                    .add("email", mEmail)
                    .build();

            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.example/api_2/users/recovery_pass.php"))
                    .post(formBody)
                    .build();

            Response responses = null;

            String responseStatus = null;

            try {
                // A blocking call, which is allowed here because doInBackground runs on a worker
                // thread.
                responses = client.newCall(request).execute();
                String responseData = responses.body().string();
                Log.e(TAG, responseData);

                JSONObject jsonTemp = new JSONObject(responseData);

                // A reply without a "response" object becomes status "1", which onPostExecute
                // reports as an invalid email rather than a server error.
                if (jsonTemp.has("response")) {
                    JSONObject responseJson = jsonTemp.getJSONObject("response");
                    // A missing "code" key throws JSONException, so responseStatus stays null and
                    // the user sees the "could not reach the server" toast.
                    responseStatus = responseJson.getString("code");
                }
                else{
                    responseStatus = "1";
                }

                Log.d("data", String.valueOf(jsonTemp));

                responses.close();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // Null after any IOException or JSONException, and otherwise the server's code or "1".
            return responseStatus;
        }

        @Override
        protected void onPostExecute(final String status) {
            // Only code "0" counts as success. A null status makes equals throw, so network and
            // parse failures end in the catch's toast, which says the server was not reached.
            try{
                // Проверка ответа сервера
                if (status.equals("0")) {
                    Toast t = Toast.makeText(ForgotPassActivity.this,
                            "Пароль отправлен вам на почту", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0); //Расположение
                    t.show();
                    // The field is cleared only on success, so after a failure the user can
                    // correct the address in place.
                    email.setText("");
                } else {
                    Toast t = Toast.makeText(ForgotPassActivity.this,
                            "Недействительный email", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0); //Расположение
                    t.show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast t = Toast.makeText(ForgotPassActivity.this,
                        "Не удалось связаться с сервером, попробуйте ещё раз", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0); //Расположение
                t.show();
            }
        }
    }
}
