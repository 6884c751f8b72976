/*
 * Loads the signed-in user's bookmarked work items from a server and shows them as a tappable
 * list. onCreateView sets up the RecyclerView and the progress bar, then starts GetWorkBookmarks.
 * That task posts the user id and token as a form, parses the "bookmarks"/"work" JSON array into
 * Work objects on a background thread and passes the list to WorkLab. Back on the main thread it
 * installs a WorkBookmarksAdapter and hides the spinner. Each row is a WorkHolder that fills its
 * views from one Work, picks a currency icon through getCurrencyIcon and opens WorkActivity for
 * that item when tapped.
 */
package com.syvedor.android.syvedor.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.WorkActivity;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.Work;
import com.syvedor.android.syvedor.noDisplayMethods.WorkLab;
import com.syvedor.android.syvedor.noDisplayMethods.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkBookmarksFragment extends Fragment {

    /**
     * Assigned in onCreateView and read later by GetWorkBookmarks in onPreExecute and
     * onPostExecute, so both must be set before the task starts.
     */
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_bookmarks, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_work_bookmarks_rec_view);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        progressBar = (ProgressBar) view.findViewById(R.id.work_bookmarks_progress);
        // The task starts only after both views are found, because execute() runs onPreExecute at
        // once on this thread and that touches progressBar.
        GetWorkBookmarks getWorkBookmarks = new GetWorkBookmarks();
        getWorkBookmarks.execute();

        return view;
    }

    // Адаптеор БвкРецВью
    private class WorkBookmarksAdapter extends RecyclerView.Adapter<WorkHolder>{

        /**
         * Kept by reference, not copied, so getItemCount and onBindViewHolder always read the list
         * handed in by onPostExecute.
         */
        private List<Work> mWork;

        public WorkBookmarksAdapter(List<Work> work){
            mWork = work;
        }

        @Override
        public WorkHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_work_bookmarks, parent, false);
            return new WorkHolder(view);
        }

        @Override
        public void onBindViewHolder(WorkHolder holder, int position) {
            // The RecyclerView asks only for positions from 0 to getItemCount() - 1, so
            // get(position) stays in range.
            Work work = mWork.get(position);
            holder.bindWork(work);
        }

        @Override
        public int getItemCount() {
            return mWork.size();
        }
    }

    // Холдор БвкРевВью
    private class WorkHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView mTitleTextView;
        private TextView mDateTextView;
        private TextView mPriceTextView;
        private TextView mCategory;
        private ImageView mCurrency;
        private TextView mCityName;
        /**
         * Passed unchanged as the last argument of WorkActivity.newIntent on every tap.
         */
        private String allWork = "allWork";

        /**
         * Replaced on each bindWork call, so a tap on a reused row opens the item it shows now,
         * not one it showed before.
         */
        private Work mWork;

        public WorkHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_work_bookmark_title);
            mDateTextView = (TextView) itemView.findViewById(R.id.list_item_work_bookmark_time);
            mPriceTextView = (TextView) itemView.findViewById(R.id.list_item_work_bookmark_price);
            mCategory = (TextView) itemView.findViewById(R.id.list_item_work_bookmark_category);
            mCurrency = (ImageView) itemView.findViewById(R.id.list_item_work_bookmark_currency_icon);
            mCityName = (TextView) itemView.findViewById(R.id.list_item_work_bookmark_city);
            // The whole row is the click target, and the holder acts as its own listener.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        /**
         * Fills one row. The date view is visible only when the quickly flag is exactly "2", and
         * hidden otherwise, as a reused row may still show it.
         */
        public void bindWork(Work work){
            mWork = work;
            mTitleTextView.setText(mWork.getTitle());
            String price = mWork.getPrice();

            mPriceTextView.setText(price);
            mCategory.setText(mWork.getCategoryTitle());
            if(mWork.getQuicklyWork().equals("2")){
                mDateTextView.setVisibility(View.VISIBLE);
            }else{
                mDateTextView.setVisibility(View.GONE);
            }
            // Codes outside "1" to "5" give a null drawable, which clears the icon rather than
            // leaving the icon of a previous item.
            mCurrency.setImageDrawable(getCurrencyIcon(mWork.getCurrency()));
            // A city "A" in region "B" shows as "A, B".
            String cityName = mWork.getCity() + ", " + mWork.getRegionName();
            mCityName.setText(cityName);
        }

        @Override
        public void onClick(View v) {
            Intent intent = WorkActivity.newIntent(getActivity(), mWork.getId(), allWork);
            startActivity(intent);
        }
    }

    /**
     * No parameters are used, so the task is started with a bare execute().
     */
    private class GetWorkBookmarks extends AsyncTask<String,Void, List<Work>>{

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Work> doInBackground(String... params) {
            // WorkLab is cleared before the request, and the new list is handed to WorkLab.get
            // only after parsing.
            WorkLab.clearWorkLab();
            // Created outside the try, so items parsed before an exception are kept, and a failed
            // request still yields a list, empty or partial, for the screen.
            List<Work> workList = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startDownloadinWorkList");

                // The user id and token come from SyvedorShareds, read with the activity as
                // context.
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();

                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/bookmarks/bookmarks_work.php"))
                        .post(formBody)
                        .build();

                // A synchronous call, so it blocks this background thread until the server
                // answers.
                Response response = client.newCall(request).execute();

                String jsonString = response.body().string();
                Log.d("data", jsonString);
                // Expects a body shaped like {"bookmarks":{"work":[ ... ]}}; if either key is
                // missing, a JSONException goes to the catch below and the list stays empty.
                JSONObject jsonBody = new JSONObject(jsonString);
                JSONObject bookmarksWork = jsonBody.getJSONObject("bookmarks");
                JSONArray workArray = bookmarksWork.getJSONArray("work");

                Log.d("data", jsonString);
                Log.d("OKHTTP3", "WorkList get DONE");
                response.close();

                // Every field is read with getString, so one missing key in any element ends the
                // loop there, and only the elements before it are kept.
                for (int i = 0; i < workArray.length(); i++){
                    JSONObject workObject = workArray.getJSONObject(i);
                    String idRabota = workObject.getString("id_rabota");
                    String title = workObject.getString("title");
                    String oplata = workObject.getString("oplata");
                    String info = workObject.getString("info");
                    String timeStart = workObject.getString("time_start");
                    String timeEnd = workObject.getString("time_end");
                    workObject.getString("city_id");
                    String unique_id = workObject.getString("unique_id");
                    String categoryId = workObject.getString("category_id");
                    String userId = workObject.getString("id_users");
                    String status = workObject.getString("status");
                    String lat = workObject.getString("lat");
                    String lng = workObject.getString("lng");
                    String category = workObject.getString("category");
                    String quickly = workObject.getString("quickly");
                    String cityName = workObject.getString("city_ru");
                    String currency = workObject.getString("currency");
                    String viewsCount = workObject.getString("views");
                    String regionName = workObject.getString("region_ru");
                    String type = workObject.getString("type");
                    // Server keys map to setters by position in this block, for example
                    // "id_rabota" to setWorkId, "oplata" to setPrice, "city_ru" to setCity and
                    // "region_ru" to setRegionName.
                    Work work = new Work();
                    work.setWorkId(idRabota);
                    work.setTitle(title);
                    work.setPrice(oplata);
                    work.setInfo(info);
                    work.setStartDate(timeStart);
                    work.setEndDate(timeEnd);
                    work.setImgId(unique_id);
                    work.setCategoryId(categoryId);
                    work.setCustomerId(userId);
                    work.setStatus(status);
                    work.setLat1(lat);
                    work.setLng1(lng);
                    work.setCategoryTitle(category);
                    work.setQuicklyWork(quickly);
                    work.setCity(cityName);
                    work.setCurrency(currency);
                    work.setViewsCount(viewsCount);
                    work.setRegionName(regionName);
                    work.setType(type);

                    workList.add(work);
                }
            } catch (JSONException | IOException e) {
                // The failure is only printed, and control falls through to return whatever was
                // collected.
                e.printStackTrace();
            }
            // WorkLab.get receives the list even when it is empty.
            WorkLab.get(workList);
            return workList;
        }

        @Override
        protected void onPostExecute(List<Work> workList) {
            // Runs on the main thread. If setting the adapter throws, the error is printed and the
            // spinner stays visible.
            try {
                WorkBookmarksAdapter workBookmarksAdapter = new WorkBookmarksAdapter(workList);
                mRecyclerView.setAdapter(workBookmarksAdapter);
                mRecyclerView.setNestedScrollingEnabled(true);
                progressBar.setVisibility(View.GONE);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a currency code to its icon: "1" rouble, "2" hryvnia, "3" tenge, "4" dollar, "5" euro,
     * and null for any other code. All five drawables are loaded on every call, whichever one is
     * returned.
     */
    private Drawable getCurrencyIcon(String s) {
        Drawable rubIcon = getResources().getDrawable(R.drawable.ic_currency_rub_black_48dp);
        Drawable usdIcon = getResources().getDrawable(R.drawable.ic_currency_usd_black_48dp);
        Drawable euroIcon = getResources().getDrawable(R.drawable.ic_euro_symbol_black_24dp);
        Drawable grivnaIcon = getResources().getDrawable(R.drawable.grivna_icon);
        Drawable tengeIcon = getResources().getDrawable(R.drawable.tenge_rus);

        switch (s) {
            case "1" :
                return rubIcon;
            case "2" :
                return grivnaIcon;
            case "3" :
                return tengeIcon;
            case "4" :
                return usdIcon;
            case "5" :
                return euroIcon;

        }
        return null;
    }
}
