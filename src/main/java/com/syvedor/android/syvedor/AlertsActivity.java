/*
 * Shows the user's alerts as a plain list of strings. onCreate sets up a vertical RecyclerView and
 * starts SetAlerts. Off the main thread, SetAlerts posts the user's token and id to the alerts
 * endpoint and collects each object's "alert" text. Back on the main thread it wraps the list in
 * AlertsAdapter and clears the alerts flag in shared storage. The adapter builds one row per
 * string through AlertsHolder.
 */
package com.syvedor.android.syvedor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsActivity extends AppCompatActivity {


    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        recyclerView = (RecyclerView) findViewById(R.id.activity_alerts_rec_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The list has no adapter until the task finishes, so the screen starts empty.
        new SetAlerts().execute();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Looks up the row's TextView once, so binding a recycled row only has to set its text.
     */
    private class AlertsHolder extends RecyclerView.ViewHolder
               {
        private TextView mAlert;


        public AlertsHolder(View itemView) {
            super(itemView);

            mAlert = (TextView) itemView.findViewById(R.id.list_item_alerts_alert);

        }

        public void bindAlert(String alert) {

            mAlert.setText(alert);

        }

    }

    private class AlertsAdapter extends RecyclerView.Adapter<AlertsHolder> {

        /**
         * Keeps the list it was given rather than a copy; items added to that list later would
         * only appear after a notify call.
         */
        private List<String> mAlertsList;

        public AlertsAdapter (List<String> alertsList) {
            mAlertsList = alertsList;
        }

        @Override
        public AlertsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(AlertsActivity.this);
            View view = layoutInflater.inflate(R.layout.list_item_alerts, parent, false);

            return new AlertsHolder(view);
        }

        @Override
        public void onBindViewHolder(AlertsHolder holder, int position) {
            String alert = mAlertsList.get(position);
            holder.bindAlert(alert);
        }

        @Override
        public int getItemCount() {
            return mAlertsList.size();
        }
    }

    private class SetAlerts extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... voids) {

            List<String> alertsList = new ArrayList<>();


            OkHttpClient client = new OkHttpClient();
            Request request;
            RequestBody body;
            Response response;

            body = new FormBody.Builder()
                    .add("version", "3.0")
                    .add("token", SyvedorShareds.getUserToken(AlertsActivity.this))
                    .add("id_users", SyvedorShareds.getUserId(AlertsActivity.this))
                    .build();

            request = new Request.Builder()
                    .url(SyvedorConst.url("https://backend.example/api_2/users/get_alerts.php"))
                    .post(body)
                    .build();

            try {
                response = client.newCall(request).execute();
                String res = response.body().string();
                Log.e("Alerts", res);
                // The body must be a JSON array such as [{"alert":"A"},{"alert":"B"}], which
                // yields the list ["A","B"]; a body that is an object rather than an array throws
                // here and leaves the list empty.
                JSONArray alerts = new JSONArray(res);

                for(int i = 0; i<alerts.length(); i++) {

                    JSONObject oneAlert = alerts.getJSONObject(i);
                    String alert = oneAlert.getString("alert");
                    alertsList.add(alert);
                }

            } catch (Exception e) {
                // Any failure, network or parsing, is only logged: rows parsed before it stay in
                // the list and are still shown.
                e.printStackTrace();
            }


            return alertsList;
        }

        @Override
        protected void onPostExecute(List<String> alertsList) {
            AlertsAdapter adapter = new AlertsAdapter(alertsList);
            recyclerView.setAdapter(adapter);

            // Runs whether or not the fetch succeeded, so opening this screen always clears the
            // alerts flag.
            SyvedorShareds.setAlerts(AlertsActivity.this, false);
        }
    }


}
