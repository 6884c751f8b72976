/*
 * Shows one tab of a user's ratings as a vertical list. onCreateView reads a tab position and a
 * user id from the arguments and starts DownloadRating. That task posts the user id to a rating
 * endpoint, parses the JSON array it gets back, fetches each author's avatar, and sorts the items
 * into two lists: score "1" and every other score. onPostExecute shows the first list for position
 * 0 and the second for any other position. RatingHolder rows open the rated work when tapped and
 * the author's profile when the avatar is tapped.
 */
package com.syvedor.android.syvedor.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.DownloadWorkActivity;
import com.syvedor.android.syvedor.MainActivity;
import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.BaseFetchr;
import com.syvedor.android.syvedor.noDisplayMethods.RatingItem;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingListFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private View mEmptyMessage;
    /**
     * Tab index read in onCreateView. 0 selects the score "1" list, and any other value selects
     * the remaining ratings.
     */
    private int position;
    private static final String TAB_POSITION = "rating_position";
    private static final String ARG_USER_ID_RATING = "rating_list_user_id";

    /**
     * The values go into the argument Bundle, which the framework keeps when it recreates the
     * fragment. onCreateView reads them back, and the position falls back to 0 if the key is
     * absent.
     */
    public static RatingListFragment newInstance(int position, String userId) {
        RatingListFragment ratingListFragment = new RatingListFragment();

        Bundle args = new Bundle();
        args.putInt(TAB_POSITION, position);
        args.putString(ARG_USER_ID_RATING, userId);
        ratingListFragment.setArguments(args);

        return ratingListFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields are kept across configuration changes. onCreateView still
        // runs for each new view, so every rebuild starts a fresh download.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating_list, container, false);
        // Any exception while wiring the view is caught here and opens MainActivity. An example is
        // getArguments() returning null for a fragment created without newInstance. The inflated
        // view is still returned.
        try {

            mRecyclerView = view.findViewById(R.id.fragment_rating_list_recycler_view);
            position = getArguments().getInt(TAB_POSITION, 0);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mEmptyMessage = view.findViewById(R.id.fragment_rating_list_empty_message);
            // The user id is wrapped in a one-element array because the task takes varargs.
            // doInBackground reads it back as params[0].
            String[] strings ={getArguments().getString(ARG_USER_ID_RATING)};
            new DownloadRating().execute(strings);
        } catch (Exception e) {

            startActivity(new Intent(getActivity(), MainActivity.class));


        }
        return view;
    }

    /**
     * Both lists are filled in doInBackground on a worker thread. They are read only in
     * onPostExecute, which AsyncTask runs on the main thread after the background work has
     * returned.
     */
    private class DownloadRating extends AsyncTask<String, Void, Void> {
        private List<RatingItem> goodList = new ArrayList<>();
        private List<RatingItem> badList = new ArrayList<>();
        // Set when the request or its parsing fails, so the tab does not claim there are no ratings.
        private boolean loadFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {

            String viewedUser = params[0];
            OkHttpClient okHttpClient = new OkHttpClient();
            Log.d("OKHTTP3", "startGettingRating");

            FormBody ratingRequestBody = new FormBody.Builder()
                    .add("viewed_user", viewedUser)
                    .add("version", "3.0")
                    .build();

            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.example/api_2/users/get_rating_user.php"))
                    .post(ratingRequestBody)
                    .build();

            try {
                // execute() blocks this worker thread until the server answers. A connection
                // failure throws IOException, which is handled at the end of the outer try.
                Response responseRating = okHttpClient.newCall(request).execute();
                String stringResponse = responseRating.body().string();

                Log.d("ressss", stringResponse);
                // The body must be a JSON array of rating objects. Anything else throws
                // JSONException, and the load is marked as failed.
                JSONArray jsonArray = new JSONArray(stringResponse);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a key is missing. That ends the whole
                    // loop, and only the items added before it are kept.
                    String score = jsonObject.getString("score");
                    String recall = jsonObject.getString("recall");
                    String date_ins = jsonObject.getString("date_ins");
                    String id_rabota = jsonObject.getString("id_rabota");
                    String title = jsonObject.getString("title");
                    // Each avatar is fetched synchronously on this background thread. Nothing is
                    // shown until all of them, one request per rating, have finished. A failed
                    // fetch, e.g. of an author with no avatar, leaves the array empty and the
                    // rating without a picture.
                    byte[] bytes = new byte[0];
                    try {
                        bytes = BaseFetchr.getUrlBytes(jsonObject.getString("small_avatar"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // BitmapFactory.decodeByteArray returns null for bytes it cannot decode,
                    // including the empty array. bindRating then sets a null bitmap and the avatar
                    // view shows nothing.
                    Bitmap smallAva = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    String id_users = jsonObject.getString("id_users");
                    String category = jsonObject.getString("category");

                    // Only the exact string "1" goes to goodList. Any other value, for example "2"
                    // or "0", goes to badList. The two branches build the item in the same way.
                    if (score.equals("1")) {
                        RatingItem ratingItem = new RatingItem();
                        ratingItem.setComment(recall);
                        ratingItem.setDate(date_ins);
                        ratingItem.setWorkId(id_rabota);
                        ratingItem.setWorkTitle(title);
                        ratingItem.setSmallAva(smallAva);
                        ratingItem.setUserId(id_users);
                        ratingItem.setCategory(category);
                        goodList.add(ratingItem);
                    } else {

                        RatingItem ratingItem = new RatingItem();
                        ratingItem.setComment(recall);
                        ratingItem.setDate(date_ins);
                        ratingItem.setWorkId(id_rabota);
                        ratingItem.setWorkTitle(title);
                        ratingItem.setSmallAva(smallAva);
                        ratingItem.setUserId(id_users);
                        ratingItem.setCategory(category);
                        badList.add(ratingItem);
                    }
                }

            } catch (IOException | JSONException e) {
                // On a network or parse failure, the lists keep whatever was added so far.
                // onPostExecute still runs afterwards and says the load failed.
                e.printStackTrace();
                loadFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread. The empty message is only ever made visible here, after a
            // load that did not fail, and is never hidden again.
            if (position == 0) {
                // The adapter takes the finished list as it is, so the item count is fixed from
                // here on.
                RatingAdapter goodAdapter = new RatingAdapter(goodList);
                mRecyclerView.setAdapter(goodAdapter);
                if (goodAdapter.getItemCount() == 0 && !loadFailed)
                {
                    mEmptyMessage.setVisibility(View.VISIBLE);
                }
            } else {
                RatingAdapter badAdapter = new RatingAdapter(badList);
                mRecyclerView.setAdapter(badAdapter);
                if (badAdapter.getItemCount() == 0 && !loadFailed)
                {
                    mEmptyMessage.setVisibility(View.VISIBLE);
                }
            }
            // The tab may already be closed, with no activity left to show the toast in.
            if (loadFailed && getActivity() != null) {
                Toast.makeText(getActivity(), "Соединение прервано, повторите попытку", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Holds the views of one rating row. The adapter supplies the RatingItem through bindRating,
     * and the two click handlers use that item's ids.
     */
    private class RatingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mComment;
        private TextView mDate;
        private ImageView mAvatar;
        private TextView mWorkTitle;
        private TextView mCategory;
        private RatingItem mRatingItem;


        public RatingHolder(View itemView) {
            super(itemView);
            mComment= itemView.findViewById(R.id.list_item_rating_comment);
            mDate = itemView.findViewById(R.id.list_item_rating_date);
            mAvatar = itemView.findViewById(R.id.list_item_rating_img);
            mWorkTitle = itemView.findViewById(R.id.list_item_rating_work_title);
            mCategory = itemView.findViewById(R.id.list_item_rating_category_title);

            mAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mRatingItem is set in bindRating, which the adapter calls before a row is
                    // shown and can be tapped.
                    Intent intent = ProfileActivity.newIntent(getActivity(), mRatingItem.getUserId());
                    startActivity(intent);

                }
            });

            itemView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setClickable(true);

        }

        public void bindRating(RatingItem ratingItem){
            mRatingItem = ratingItem;
            mComment.setText(ratingItem.getComment());
            // The stored date string is reformatted to a day and month name by convertDate.
            mDate.setText(convertDate(ratingItem.getDate()));
            mAvatar.setImageBitmap(ratingItem.getSmallAva());
            String work = "Задание: "+ratingItem.getWorkTitle();
            mWorkTitle.setText(work);
            String cat = "Категория: "+ ratingItem.getCategory();
            mCategory.setText(cat);
        }

        @Override
        public void onClick(View v) {

            // Opens the rated work by its id. The tap is handled on the whole row, apart from the
            // avatar, which has its own listener.
            Intent intent = DownloadWorkActivity.newIntent(getActivity(), mRatingItem.getWorkId());
            startActivity(intent);

        }
    }

    /**
     * Keeps a reference to the list it is given. onPostExecute creates the adapter only after the
     * list is complete, so the list does not change while it is shown.
     */
    private class RatingAdapter extends RecyclerView.Adapter<RatingHolder> {

        private List<RatingItem> mRatingItems;

        public RatingAdapter(List<RatingItem> ratingItems) {
            mRatingItems = ratingItems;
        }

        @Override
        public RatingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_rating, parent, false);
            return new RatingHolder(view);
        }

        @Override
        public void onBindViewHolder(RatingHolder holder, int position) {
            // This position is the row index passed in by RecyclerView. It shadows the fragment's
            // tab position field.
            RatingItem ratingItem = mRatingItems.get(position);
            holder.bindRating(ratingItem);
        }

        @Override
        public int getItemCount() {
            return mRatingItems.size();
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and formats it as a two-digit day and the full
     * month name in the default locale.
     */
    private String convertDate(String dateinput) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // If parsing fails, date keeps this current time, so the row shows today's day and month
        // instead of the rating's date.
        Date date = new Date();
        try {
            date = sdf.parse(dateinput);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf2.format(date);
    }
}
