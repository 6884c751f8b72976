/*
 * Shows a dialog in which the user confirms an email address with an activation code. On creation
 * it either requests a code at once through GetConfirmCode or, when SyvedorShareds.isSendEmailCode
 * is set, shows the code form and the resend button straight away. GetConfirmCode and ConfirmEmail
 * both post to the same verify_email endpoint with the user token, user id, device id and device
 * name; only ConfirmEmail adds the typed code. While either task runs, the form is hidden behind
 * the progress bar. A successful confirmation is reported to the target fragment through
 * sendResult, and then the dialog is removed.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EmailConfirmDialog extends DialogFragment {

    private static final String TAG = "EmailConfirmDialog";
    /**
     * Key of the boolean extra that sendResult puts into every reported result, always set to
     * true; the result code passed alongside it carries the outcome.
     */
    public static final String EXTRA_EMAIL_CONFIRM = "EmailConfirmDialog_is_confirmed";


    private EditText mCodeText;
    private Button mConfirmButton, mResendButton;
    /**
     * Container of the code field and buttons; the tasks hide it and show progressBar while a
     * request runs, then reverse both.
     */
    private View mFormView;
    private ProgressBar progressBar;


    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email_confirm, null);

        mCodeText = (EditText) v.findViewById(R.id.dialog_email_confirm_code);
        mConfirmButton = (Button) v.findViewById(R.id.dialog_email_confirm_button);
        mResendButton = (Button) v.findViewById(R.id.dialog_email_confirm_button2);
        mFormView = v.findViewById(R.id.dialog_email_confirm_body_container);
        progressBar = (ProgressBar) v.findViewById(R.id.dialog_email_confirm_progress);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected locally with a toast, so no request is sent for it.
                if (TextUtils.isEmpty(mCodeText.getText().toString())) {
                    Toast.makeText(getActivity(), "Введите код активации", Toast.LENGTH_LONG).show();
                } else {
                    new ConfirmEmail().execute();
                }
            }
        });

        mResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetConfirmCode().execute();
            }
        });

        // The stored flag decides the first screen: without it a code is requested immediately and
        // the progress bar shows until the reply; with it the form and resend button appear at
        // once, expecting a code that was already sent.
        if (!SyvedorShareds.isSendEmailCode(getActivity())) {
            new GetConfirmCode().execute();
        } else {
            mFormView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mResendButton.setVisibility(View.VISIBLE);
        }


        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }

    /**
     * Builds the value for the hardware_name field: if the model already starts with the
     * manufacturer, only the capitalized model is used, so "acme" with "acme X1" gives "Acme X1";
     * otherwise "acme" with "X1" also gives "Acme X1". The prefix test is case-sensitive.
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
     * Upper-cases only the first character and keeps the rest as is; null or empty input gives an
     * empty string, and input that already starts upper-case is returned unchanged.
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

    /**
     * Calls the target fragment's onActivityResult directly with the request code set by the
     * caller; without a target fragment nothing is reported.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_EMAIL_CONFIRM, true);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    /**
     * Hides the soft keyboard for the view that has focus in the activity's window; with no
     * focused view there is no window token, and nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * Requests an activation code; on success it stores the sent flag in SyvedorShareds, so a
     * dialog created later opens directly on the code form.
     */
    private class GetConfirmCode extends AsyncTask<Void, Void, Boolean> {
        // Kept for the request and its result, because the dialog may be closed or recreated
        // while the request runs.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            hideKeyboard(getActivity());
            mFormView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean state = false;
            // Fallback values sent when reading the device id or name throws, so the request is
            // still made.
            String id = "error";
            String deviceName = "error";

            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                deviceName = getDeviceName();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A new client is built for each request; this form differs from ConfirmEmail's only
            // in having no activation_code field.
            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("token", SyvedorShareds.getUserToken(context))
                    .add("id_users", SyvedorShareds.getUserId(context))
                    .add("hardware_id", id)
                    .add("hardware_name", deviceName)
                    .add("version", "3.0")
                    .build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.example/api_2/users/verify_email.php"))
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                String answer = response.body().string();
                Log.e(TAG, "GetConfirmCode  " + answer);
                JSONObject answerJson = new JSONObject(answer);
                response.close();
                // Success means only that the reply parses as a JSON object with a response key;
                // its value is not checked, and any network, body or parse error leaves state
                // false.
                if (answerJson.has("response")) {
                    state = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return state;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The form and resend button come back whatever the outcome, so the user can retry
            // after a failure; only success sets the flag and shows the toast.
            mFormView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mResendButton.setVisibility(View.VISIBLE);
            if (aBoolean) {
                SyvedorShareds.setSendEmailCode(context, true);
                Toast.makeText(context, "Код активации отправлен указанный email", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Sends the typed code to the same endpoint; on success it reports RESULT_OK and removes the
     * dialog, and on failure it leaves the form up for another try.
     */
    private class ConfirmEmail extends AsyncTask<Void, Void, Boolean> {
        private final Context context = getActivity().getApplicationContext();

        private String code;

        @Override
        protected void onPreExecute() {
            hideKeyboard(getActivity());
            mFormView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // The code is read here on the UI thread before doInBackground starts, so the
            // background thread never touches the EditText.
            code = mCodeText.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean state = false;
            String id = "error";
            String deviceName = "error";

            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                deviceName = getDeviceName();
            } catch (Exception e) {
                e.printStackTrace();
            }


            OkHttpClient client = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("token", SyvedorShareds.getUserToken(context))
                    .add("id_users", SyvedorShareds.getUserId(context))
                    .add("hardware_id", id)
                    .add("hardware_name", deviceName)
                    .add("activation_code", code)
                    .add("version", "3.0")
                    .build();
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.example/api_2/users/verify_email.php"))
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                String answer = response.body().string();
                Log.e(TAG, "ConfirmEmail " + answer);
                JSONObject answerJson = new JSONObject(answer);
                response.close();
                // Same success test as in GetConfirmCode: a response key at the top level of the
                // reply.
                if (answerJson.has("response")) {
                    state = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return state;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mFormView.setVisibility(View.VISIBLE);
            // Unlike GetConfirmCode, this leaves the resend button's visibility as it was.
            progressBar.setVisibility(View.GONE);

            if (aBoolean) {
                // The result reaches the target fragment before the removal, so it is delivered
                // even though the dialog goes away right after.
                sendResult(Activity.RESULT_OK);
                Toast.makeText(context, "Активация успешна", Toast.LENGTH_LONG).show();
                // A dialog closed during the request is already removed.
                if (isAdded()) getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(EmailConfirmDialog.this)
                        .commit();
            } else {
                Toast.makeText(context, "Активация не удалась", Toast.LENGTH_LONG).show();
            }


        }
    }
}
