/*
 * Loads one work item by id from the server and then opens it in WorkActivity. onCreate starts
 * DownloadSingleWork with the id from the intent. On its background thread the task first runs
 * checkWaitingWorks, which turns off ExecutorApproveService's alarm when the server reports no
 * pending executor applications, then fetches and parses the work. On the main thread a loaded
 * work replaces the contents of SingleWorkLab, and WorkActivity is opened in "SingleWork" mode; a
 * failed load shows a message instead. Either way this activity finishes, so it serves only as a
 * loading step.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.SingleWorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.Work;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadWorkActivity extends AppCompatActivity {

    private static final String EXTRA_STRING_WORK_ID = "extra_single_work_id";

    /**
     * currentRequest is the work id that is later sent to the server as id_rabota.
     */
    public static Intent newIntent(Context context, String currentRequest) {

        Intent intent = new Intent(context, DownloadWorkActivity.class);

        intent.putExtra(EXTRA_STRING_WORK_ID, currentRequest);
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_work);

        String workId = (String) getIntent().getSerializableExtra(EXTRA_STRING_WORK_ID);
        String[] params = new String[1];
        params[0] = workId;

        new DownloadSingleWork().execute(params);

    }

    /**
     * Makes a blocking network call, so it must run off the main thread; here it is called only
     * from doInBackground.
     */
    private void checkWaitingWorks() {

        String userId = SyvedorShareds.getUserId(DownloadWorkActivity.this);


        // Without a stored user id the check is skipped and the alarm is left as it is.
        if (userId != null) {

            OkHttpClient client = new OkHttpClient();
            Request request;
            RequestBody body;



            body = new FormBody.Builder()
                    .add("id_users", userId)
                    .add("token", SyvedorShareds.getUserToken(DownloadWorkActivity.this))
                    .add("version", "3.0")
                    .build();

            request = new Request.Builder()
                    .url(SyvedorConst.url("https://backend.example/api_2/users/get_main_info.php"))
                    .post(body)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                Log.d("ressss", res);
                response.close();

                JSONObject jsonObject = null;

                jsonObject = new JSONObject(res);
                jsonObject = jsonObject.getJSONObject("user");
                String executorAppCount = jsonObject.getString("count_executor_app");

                Log.e("actualWorksCount", executorAppCount);

                // Only the exact string "0" turns the alarm off; any other count, or a missing
                // field that throws, leaves it unchanged. This method never turns the alarm on.
                if(executorAppCount.equals("0")) {
                    Log.e("ExecutorApproveService", "OFF");
                    ExecutorApproveService.setEAServiceAlarm(this, false);

                }

            } catch (IOException | JSONException e) {
                // A failed check is only logged and does not stop the work download that follows.
                e.printStackTrace();
            }



        }

    }

    private class DownloadSingleWork extends AsyncTask<String, Void, Work> {

        /**
         * Set in doInBackground and returned from it, so onPostExecute receives this same object
         * through its parameter.
         */
        private Work work;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Work doInBackground(String... strings) {

            String workId = strings[0];
            work = new Work();

            // Runs first and on the same thread, so a slow check delays opening the work.
            checkWaitingWorks();

            try {

                OkHttpClient client = new OkHttpClient();
                RequestBody body;
                Response response;
                JSONObject jsonObject;

                Log.e("OKHTTP3", "startDownloadingWork");

                // The request sends only the work id and the API version, with no user token.
                body = new FormBody.Builder()
                        .add("id_rabota", workId)
                        .add("version", "3.0")
                        .build();

                response = client.newCall(new Request.Builder()
                        .url(SyvedorConst.url("https://backend.example/api_2/work/work_get_info_test.php"))
                        .post(body)
                        .build()).execute();

                String res = response.body().string();
                Log.e("res", res);
                response.close();

                // The fields sit two levels down, so the body must look like
                // {"work":{"info":{...}}}; a missing level or any missing key below throws
                // JSONException and ends in the catch.
                jsonObject = new JSONObject(res);
                jsonObject = jsonObject.getJSONObject("work");
                jsonObject = jsonObject.getJSONObject("info");

                String workId1 = jsonObject.getString("id_rabota");
                String workTitle = jsonObject.getString("title");
                String workPrice = jsonObject.getString("oplata");
                String workInfo = jsonObject.getString("info");
                String workStartTime = jsonObject.getString("time_start");
                String workEndTime = jsonObject.getString("time_end");
                String workCityId = jsonObject.getString("city_id");
                String workImgId = jsonObject.getString("unique_id");
                String workCategoryId = jsonObject.getString("category_id");
                String customerId = jsonObject.getString("id_users");
                String status = jsonObject.getString("status");
                String lat = jsonObject.getString("lat");
                String lng = jsonObject.getString("lng");
                String categoryTitle = jsonObject.getString("category");
                String quicklyWork = jsonObject.getString("quickly");
                String currensy = jsonObject.getString("currency");
                String executor = jsonObject.getString("executor_id");
                String executorRatingIns = jsonObject.getString("executor_rating_ins");
                String viewCount = jsonObject.getString("views");

                work.setWorkId(workId1);
                work.setTitle(workTitle);
                work.setPrice(workPrice);
                work.setInfo(workInfo);
                work.setStartDate(workStartTime);
                work.setEndDate(workEndTime);
                work.setImgId(workImgId);
                work.setCategoryId(workCategoryId);
                work.setCustomerId(customerId);
                work.setStatus(status);
                work.setLat1(lat);
                work.setLng1(lng);
                work.setCategoryTitle(categoryTitle);
                work.setQuicklyWork(quicklyWork);
                work.setCurrency(currensy);
                work.setExecutor(executor);
                work.setExecutorRatingIns(executorRatingIns);
                work.setmWorkCityId(workCityId);
                work.setViewsCount(viewCount);
                // city_ru and region_ru are read after the setters have run, but if either key is
                // missing the catch still discards the whole work.
                work.setCity(jsonObject.getString("city_ru"));
                work.setRegionName(jsonObject.getString("region_ru"));


            } catch (JSONException | IOException e) {
                e.printStackTrace();
                // Nothing was loaded: no half-filled work is opened.
                work = null;
            }

            return work;
        }

        @Override
        protected void onPostExecute(Work work) {

            if (work == null) {
                Toast.makeText(DownloadWorkActivity.this, "Не удалось загрузить задание", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Clearing first leaves the lab holding exactly this one work for WorkActivity to
            // read.
            SingleWorkLab.clearSingleWorkLab();
            SingleWorkLab.add(work);

            Intent intent = WorkActivity.newIntent(DownloadWorkActivity.this, "SingleWork");
            startActivity(intent);
            // Finishing removes this loading screen from the back stack, so going back from
            // WorkActivity skips it.
            finish();

        }
    }

}
