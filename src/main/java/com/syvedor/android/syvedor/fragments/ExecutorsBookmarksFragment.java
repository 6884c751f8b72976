/*
 * Shows the signed-in user's bookmarked users in a list. Each time a view is created, a
 * GetExecutors background task posts the user's id and token to the backend. It parses the JSON
 * reply into Executor objects plus a parallel list of small avatar URLs. On the main thread it
 * then installs an ExecutorsAdapter. Binding each row fills in the name and category and queues
 * that row's avatar URL with AvatarsDownloader, whose listener later sets the bitmap on the row.
 * The downloader is started in onCreate, its queue is cleared in onDestroyView and it quits in
 * onDestroy. Tapping a row opens that user's profile.
 */
package com.syvedor.android.syvedor.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.AvatarsDownloader;
import com.syvedor.android.syvedor.noDisplayMethods.Executor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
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

public class ExecutorsBookmarksFragment extends Fragment {

    private final static String TAG = "ExecutorsBookmarksFragment";
    private RecyclerView mRecyclerView;
    /**
     * Avatar URLs by position; must have the same order and length as the adapter's executor list,
     * because onBindViewHolder indexes both with one position.
     */
    private List<String> avatarList = new ArrayList<>();
    private AvatarsDownloader<ExecutorsHolder> mAvatarDownloader;
    /**
     * Counts avatars bound to rows; it is only read by the log line in the listener.
     */
    private int avatarCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A retained fragment keeps this instance, its downloader and avatarList across
        // configuration changes. onCreate and onDestroy then run once, while onCreateView runs for
        // each new view.
        setRetainInstance(true);

        Handler responseHandler = new Handler();
        // The Handler is created here on the main thread, and the downloader is given it for its
        // responses.
        mAvatarDownloader = new AvatarsDownloader<>(responseHandler);
        mAvatarDownloader.setAvatarDownloadListener(new AvatarsDownloader.AvatarsDownloadListener<ExecutorsHolder>() {
            @Override
            public void onAvatarsDownloaded(ExecutorsHolder target, Bitmap bitmap) {
                // A download can finish after the fragment has left its activity; binding is
                // skipped then.
                if(getActivity() != null && isAdded()){
                    Log.e("onThumbnailDownloaded", String.valueOf(avatarCount));
                    target.bindAvatar(bitmap);
                    avatarCount = avatarCount + 1;
                }
            }
        });
        mAvatarDownloader.start();
        mAvatarDownloader.getLooper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_executors_bookmarks, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.fragment_executors_bookmarks_rec_view);

        // выстраиваем lm для экрана
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Each new view starts a fresh fetch, so after a rotation the list is downloaded again.
        new GetExecutors().execute();

        return v;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Drops queued downloads aimed at holders of the view being destroyed.
        mAvatarDownloader.clearQueue();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stopped only when the fragment itself is destroyed, since the retained instance reuses
        // the downloader across views.
        mAvatarDownloader.quit();
    }

    private class ExecutorsAdapter extends RecyclerView.Adapter<ExecutorsHolder>{

        private final List<Executor> mExecutorsList;

        public ExecutorsAdapter(List<Executor> executorsList){ mExecutorsList = executorsList; }

        @Override
        public ExecutorsHolder onCreateViewHolder(ViewGroup parent, int viewType){
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View v = layoutInflater.inflate(R.layout.list_item_executor_bookmarks, parent, false);
            return new ExecutorsHolder(v);
        }

        @Override
        public void onBindViewHolder(ExecutorsHolder holder, int position){
            Executor executors = mExecutorsList.get(position);
            holder.bindExecutor(executors);

            // The avatar is taken from avatarList with the adapter's position. This works because
            // onPostExecute replaces avatarList with the list built alongside these executors.
            String avatar = avatarList.get(position);

            // The holder is the target, so a recycled holder is queued again with its new
            // position's URL.
            mAvatarDownloader.queueThumbnail(holder, avatar);
        }

        @Override
        public int getItemCount(){
            return mExecutorsList.size();
        }
    }

    private class ExecutorsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mUserName;
        private android.widget.ImageView mAvatar;
        private TextView mCategoryTitle;
        private Executor mExecutor;

        private String allWork = "allWork";
        private String categoryWork = "categoryWork";
        private String myWorkCustomer = "myWorkCustomer";
        private String myWorkExecutor = "myWorkExecutor";

        public ExecutorsHolder(View itemView){
            super(itemView);

            mUserName = (TextView) itemView.findViewById(R.id.list_item_executor_bookmarks_first);
            mAvatar = (android.widget.ImageView) itemView.findViewById(R.id.list_item_executor_bookmarks_img);
            mCategoryTitle = (TextView) itemView.findViewById(R.id.list_item_executor_bookmarks_category_title);

            itemView.setOnClickListener(this);
            itemView.setClickable(true);
        }

        public void bindAvatar(Bitmap avatar){
            mAvatar.setImageBitmap(avatar);
        }

        public void bindExecutor(Executor executor){

            mExecutor = executor;

            // Example: first "Ivan", last "Petrov" displays "Ivan Petrov".
            String fistLast = mExecutor.getFirst()+ " " + mExecutor.getLast();
            mUserName.setText(fistLast);

            String category;

            // TextUtils.isEmpty is true for both null and "". A user with no work_category in the
            // reply therefore shows "не указана".
            if (TextUtils.isEmpty(mExecutor.getCategory())) {category = "не указана";}
                else {category=  mExecutor.getCategory();}

            mCategoryTitle.setText(category);
            Log.e("bindExecutor", mExecutor.getFirst());
        }

        @Override
        public void onClick(View view) {

            // Uses the executor most recently bound to this holder, so the profile matches the row
            // currently shown.
            Intent intent = ProfileActivity.newIntent(getActivity(), mExecutor.getExecutorId());
            startActivity(intent);
        }
    }


    private class GetExecutors extends AsyncTask<String, Void, List<Executor>> {

        private List<Executor> mExecutors;
        // This run's avatars, handed to avatarList with the executors on the main thread.
        private List<String> mAvatars = new ArrayList<>();

        @Override
        protected void onPreExecute(){}

        @Override
        protected List<Executor> doInBackground(String... params) {

            // A new list per run. If the request or parsing fails before the loop, an empty list
            // is returned and the adapter shows zero rows.
            mExecutors = new ArrayList<Executor>();

            try{

                OkHttpClient client = new OkHttpClient();

                Log.d("OKHTTP3","startDownloadinWorkList");
                // The user id and token come from SyvedorShareds, read through the fragment's
                // activity.
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version","3.0")
                        .build();

                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://backend.example/api_2/bookmarks/bookmarks_users.php"))
                        .post(formBody)
                        .build();

                // A blocking call, allowed because doInBackground runs off the main thread.
                Response response = client.newCall(request).execute();

                String responseData = response.body().string();
                Log.d("data", responseData);

                // The reply must have the shape {"bookmarks":{"users":[...]}}. A missing key
                // throws a JSONException, which the catch below handles.
                JSONObject jObject = new JSONObject(responseData);

                JSONObject bookmarks = jObject.getJSONObject("bookmarks");
                JSONArray jarray = bookmarks.getJSONArray("users");

                // The body was already read into responseData, so closing here loses nothing.
                response.close();

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);

                    // getString throws when a key is absent, so each of these keys is required. A
                    // user missing one ends the loop there, keeping the users already added.
                    String first_name = object.getString("first_name");
                    String last_name = object.getString("last_name");
                    String country_id = object.getString("country_id");
                    String region_id = object.getString("region_id");
                    String city_id = object.getString("city_id");
                    String dob = object.getString("dob");
                    String info = object.getString("info");
                    String work_category_id = object.getString("work_category_id");
                    String education = object.getString("education");
                    String citizenship = object.getString("citizenship");
                    String previous_conviction = object.getString("previous_conviction");
                    String email = object.getString("email");
                    String phone_number = object.getString("phone_number");
                    String vk_id = object.getString("vk_id");
                    String driver_license = object.getString("driver_license");
                    String driver_category = object.getString("driver_category");
                    String personal_transport = object.getString("personal_transport");
                    String follow = object.getString("follow");
                    String pay_status = object.getString("pay_status");
                    String pay_deduction = object.getString("pay_deduction");
                    String last_activity = object.getString("last_activity");
                    String date_reg = object.getString("date_reg");

                    String id_users = object.getString("id_users");
                    String small_avatar = object.getString("small_avatar");
                    String work_category = "";

                    // work_category is optional and stays "" when absent.
                    if (object.has("work_category")){
                            work_category = object.getString("work_category");}

                    //Проверяем, есть ли подкатегория и приклеиваем ее
                    if (object.has("work_subcategory")){
                        // A subcategory is appended only to a non-empty category. Category "A"
                        // with subcategory "B" gives "A, B". Subcategory "B" alone is dropped,
                        // leaving "".
                        if (!TextUtils.isEmpty(work_category)){
                            work_category = work_category + ", " + object.getString("work_subcategory");
                        }
                    }

                    // Reads the same key as work_category_id above.
                    String executorCategory = object.getString("work_category_id");

                    // Added in the same iteration as the executor, with no throwing call in
                    // between, so the two lists stay aligned even if a later item fails.
                    mAvatars.add(small_avatar);

                    Executor executor = new Executor();
                    executor.setFirst(first_name);
                    executor.setLast(last_name);
                    executor.setExecutorId(id_users);
                    executor.setAvatarUrl(small_avatar);
                    executor.setCategory(work_category);
                    executor.setCategoryId(executorCategory);

                    mExecutors.add(executor);
                }

            }catch (JSONException e){e.printStackTrace();}
            catch (IOException e){e.printStackTrace();}

            Log.e("avatarList size:", String.valueOf(mAvatars.size()));
            return mExecutors;
        }

        @Override
        protected void onPostExecute(List<Executor> executors) {

            try {
                // Swapped in on the main thread just before the adapter is created, so binding
                // sees avatars that match the executors.
                avatarList = mAvatars;
                ExecutorsAdapter adapter = new ExecutorsAdapter(executors);
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setNestedScrollingEnabled(true);
                Log.d("ItemsCOUNT", String.valueOf(adapter.getItemCount()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
