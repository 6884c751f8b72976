/*
 * Collects a comment to go with a rating value that the caller passes to newIntance, and sends
 * both to a reviews endpoint. Pressing OK starts SendBadRating. The task builds the message from
 * the rating and the typed text on the main thread, then posts a form over OkHttp on a worker
 * thread. Back on the main thread a toast reports the outcome; any exception while sending counts
 * as not sent.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.CountingRequestBody;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.vk.sdk.VKUIHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SetBadAppRatingFragment extends DialogFragment {
    private static final String ARG_RATING_VALUE = "SetBadAppRatingFragment.rating_value";
    private String ratValue;
    private EditText editText;

    /**
     * The rating goes into the arguments Bundle, so it survives recreation of the fragment;
     * onCreateDialog reads it back each time the dialog is built.
     */
    public static SetBadAppRatingFragment newIntance(String ratValue){
        Bundle args = new Bundle();
        args.putString(ARG_RATING_VALUE, ratValue);
        SetBadAppRatingFragment fragment = new SetBadAppRatingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_bad_app_rating, null);
        ratValue = getArguments().getString(ARG_RATING_VALUE);
        editText = (EditText) view.findViewById(R.id.fragment_bad_app_rating_text);

        return new AlertDialog.Builder(getActivity())
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button also dismisses the dialog, but the task keeps
                        // running on its own with the values captured from the fragment.
                        new SendBadRating().execute();
                    }
                })
                .setNegativeButton("отмена", null)
                .setView(view)
                .create();
    }

    private class SendBadRating extends AsyncTask<Void, Void, Boolean> {
        private String sendText;
        /**
         * Captured when the task object is created on the OK click, then used on the worker thread
         * to look up the stored token and user id.
         */
        private final Context context = getActivity();

        @Override
        protected void onPreExecute() {
            // Reads the EditText on the main thread before the background step; for example,
            // rating "2" and text "slow" give "Оценка 2 slow".
            sendText = "Оценка " + ratValue + " " + editText.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new client is created for each send.
                OkHttpClient client = new OkHttpClient();
                String url = SyvedorConst.url("https://reviews-host.example/api_2/reviews_insert.php");

                Log.d("OKHTTP3", "startSendingComments");

                // The user's token and ID are taken from SyvedorShareds and sent with every review.
                RequestBody formBody = new FormBody.Builder()
                        .add("token", SyvedorShareds.getUserToken(context))
                        .add("id_users", SyvedorShareds.getUserId(context))
                        .add("message", sendText)
                        .add("version", "3.0")
                        .build();

                // Wraps the form in a progress-reporting body whose listener ignores all progress
                // callbacks.
                CountingRequestBody countingRequestBody = new CountingRequestBody(formBody, new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, long contentLength) {
                    }
                });
                Request request = new Request.Builder()
                        .url(url)
                        .post(countingRequestBody)
                        .build();
                // Blocking call, which is allowed here because doInBackground runs off the main
                // thread.
                Response response = client.newCall(request).execute();
                // The whole body is read into a string before the response is closed.
                String result = response.body().string();
                response.close();
                // Only a reply with a "response" key means the review was stored.
                return new JSONObject(result).has("response");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception, so network, HTTP-body or JSON errors all report as
            // not sent.
            return false;
        }
        @Override
        protected void onPostExecute(Boolean sent) {
            try {
                // The boolean from doInBackground picks the thank-you text or the retry text; any
                // error while showing the toast is printed and ignored.
                Toast.makeText(VKUIHelper.getApplicationContext(), sent ? "Ваша оценка отправлена, благодарим!"
                        : "Оценка не отправлена, повторите попытку", Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
