/*
 * Changes the user's password on the server. attemptSend checks the two new-password fields; then
 * the ChangePass task posts the old and new password with the stored token, user id and device
 * details, and shows a toast for the answer. The field texts are copied into passText1, passText2
 * and oldPassText on the main thread and read by the task in the background. The fragment is
 * retained across configuration changes, and a non-cancelable progress dialog blocks input while
 * the request runs.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.ForgotPassActivity;
import com.syvedor.android.syvedor.MainActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**Change password fragment
 */
public class ChangePassFragment extends Fragment {

    /**
     * Log tag for the raw server reply.
     */
    private static final String TAG = "ChangePassFragment";
    private Button mButton;

    private ArrayList<HashMap<String,String>> list;

    private TextView oldPass;
    private TextView mForgotPass;
    private TextView pass1;
    private TextView pass2;

    /**
     * Copies of the field texts taken by attemptSend before the task starts, so the background
     * thread reads these strings rather than the views.
     */
    private String passText1;
    private String passText2;
    private String oldPassText;

    /**
     * Created in onPreExecute and dismissed in onPostExecute; it cannot be cancelled, so it stays
     * up until the task ends.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_change_pass,container,false);

        // If any view lookup or listener setup throws, the user is sent to MainActivity, and the
        // partly set up view is still returned.
        try {
            oldPass = (TextView) v.findViewById(R.id.change_pass_old_pass);
            pass1 = (TextView) v.findViewById(R.id.change_pass_pass1);
            pass2 = (TextView) v.findViewById(R.id.change_pass_pass2);

            mForgotPass = (TextView) v.findViewById(R.id.fragment_change_pass_forgot_pass);
            mForgotPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ForgotPassActivity.class);
                    startActivity(intent);
                }
            });

            mButton = (Button) v.findViewById(R.id.change_pass_button);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptSend();
                }
            });
        } catch (Exception ignored) {
            startActivity(new Intent(getActivity(),MainActivity.class));
        }
        return v;
    }

    /**
     * Checks run in order and stop at the first failure, giving one message per tap: empty first
     * new password, then empty second, then a mismatch. The old password is not checked here and
     * may be sent empty. For example, "abc" and "abd" give the mismatch toast and send no request.
     */
    private void attemptSend(){
        passText1 = pass1.getText().toString();
        passText2 = pass2.getText().toString();
        oldPassText = oldPass.getText().toString();

        if (passText1.equals("")){
            Toast toast  = Toast.makeText(getActivity(),"Вы заполнили не все поля",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            pass1.setError("Поле пустое!");
        } else if(passText2.equals("")){
            Toast toast  = Toast.makeText(getActivity(),"Вы заполнили не все поля",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            pass2.setError("Поле пустое!");
        } else if (!passText1.equals(passText2)){
            Toast toast = Toast.makeText(getActivity(),"Введенные пароли не совпадают!",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else {
            new ChangePass().execute();
        }
    }

    private class ChangePass extends AsyncTask<Void,Void,Boolean>{

        /**
         * Starts empty so the equals check in onPostExecute works when the reply has no error or
         * the request failed.
         */
        private String errorCode = "";

        @Override
        protected void onPreExecute(){
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
           Boolean hasResponse = false;

           String userId = getActivity().getSharedPreferences("PersonalAccount",
                    Context.MODE_PRIVATE).getString("userId",null);
           Log.d ("userId",userId);

            if (oldPassText == null){
                oldPassText = "";
            }

            // The device's ANDROID_ID and a readable model name are sent as hardware_id and
            // hardware_name.
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceName = getDeviceName();

            OkHttpClient client = new OkHttpClient();
            Log.d("OKHTTP3","start");
            // Sent as a url-encoded form POST. The token and user id come from SyvedorShareds.
            FormBody body = new FormBody.Builder()
                    .add("token",SyvedorShareds.getUserToken(getActivity()))
                    .add("id_users",SyvedorShareds.getUserId(getActivity()))
                    .add("old_pass",oldPassText)
                    .add("pass",passText1)
                    .add("version","3.0")
                    .add("hardware_id",deviceId)
                    .add("hardware_name",deviceName)
                    .build();
            // The address passes through SyvedorConst.url before use.
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.example/api_2/users/update_pass.php"))
                    .post(body)
                    .build();
                try {
                    // execute() blocks until the reply arrives, which is acceptable because
                    // doInBackground runs off the main thread.
                    Response response = client.newCall(request).execute();
                    String s =  response.body().string();
                    Log.e(TAG, s);
                    JSONObject data = new JSONObject(s);

                    Log.d("OKHTTP3","ChangePass DONE");
                    Log.d("data",String.valueOf(data));
                    response.close();
                    // Success means the reply JSON has a "response" key. A network failure or
                    // unparsable body jumps to the catch and leaves false with an empty errorCode,
                    // so no toast appears. For example, {"error":{"error_code":"9"}} gives false
                    // and errorCode "9".
                    hasResponse = data.has("response");

                    // check if error is included
                    if(data.has("error"))
                        errorCode = data.getJSONObject("error").getString("error_code");

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            return hasResponse;
        }

        @Override
        protected void onPostExecute(Boolean hasResponse){
            // The two checks are independent: a reply with "response" shows the changed-password
            // toast, error code "9" shows the wrong-old-password toast, and any other result only
            // closes the progress dialog.
            try {
                mProgressDialog.dismiss();
                if (hasResponse){
                    Toast toast  = Toast.makeText(getActivity(),"Пароль изменен",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
                if (errorCode.equals("9")){
                    Toast toast  = Toast.makeText(getActivity(),
                            "Старый пароль введен неверно", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            } catch (Exception e){
                // Catches failures such as a null context after the fragment has been detached, or
                // a dialog whose window went with the activity recreated during the request.
                e.printStackTrace();
            }
        }
    }

    /**
     * If the model already begins with the maker's name, only the model is used; otherwise the two
     * are joined. For example, maker "maker" with model "X1" gives "Maker X1", and model "maker
     * X1" alone also gives "Maker X1". The prefix test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Null or empty input gives ""; otherwise only the first character is upper-cased and the rest
     * is kept, so "x1" becomes "X1".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
