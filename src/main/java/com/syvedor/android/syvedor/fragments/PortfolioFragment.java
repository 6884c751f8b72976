/*
 * Shows a user's portfolio images in a three-column grid and, on the signed-in user's own
 * portfolio, lets that user add an image. GetPortfolio posts the viewed user id, parses a JSON
 * array of objects that carry a "url" field, and gives the resulting list to both PortfolioImgLab
 * and a new ImageAdapter. The lab therefore holds the same list, in the same order, as the grid,
 * and a tapped grid position is passed to PortfolioPagerActivity. A photo is picked through
 * AddAvatarFragment.choosePhoto and prepared by pickedForUpload, then UploadImage posts it. When
 * the upload succeeds, GetPortfolio runs again and rebuilds the grid.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.syvedor.android.syvedor.Interfaces.OnBackPressedListener;
import com.syvedor.android.syvedor.PortfolioPagerActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.ImageItem;
import com.syvedor.android.syvedor.noDisplayMethods.PortfolioImgLab;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A user's portfolio images as a grid; a tap opens them full screen in PortfolioPagerActivity.
 * On one's own portfolio an add button uploads a picked image (portfolio_upload).
 */
public class PortfolioFragment extends Fragment implements OnBackPressedListener {

    private static final String TAG = "PortfolioFragment";
    /**
     * Bundle key for the viewed user's id. The value is also compared with the stored user id to
     * decide whether the add button is shown.
     */
    private static final String ARG_USER_ID = "PortfolioFragment_user_id";
    /**
     * Request code passed to the photo chooser and checked again in onActivityResult.
     */
    private static final int REQUEST_PHOTO = 1;

    private RecyclerView mRecyclerView;
    private View mEmptyText;
    /**
     * Hidden when a load finishes. It is shown again during an upload and stays visible through
     * the reload that follows a successful upload.
     */
    private View mProgressBar;

    /**
     * The fragment reads its user id only from these arguments. An instance built with the plain
     * constructor has null arguments, and onCreateView calls getArguments() on it.
     */
    public static PortfolioFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);

        PortfolioFragment fragment = new PortfolioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_portfolio, container, false);
        mRecyclerView = v.findViewById(R.id.portfolio_recycler_view);
        // Three columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mEmptyText = v.findViewById(R.id.portfolio_empty_text);
        mProgressBar = v.findViewById(R.id.portfolio_progress_bar);

        // When offline, no request is made and no adapter is set; the spinner is hidden and a
        // toast reports the missing connection.
        if (Syvedor.isNetworkAvailableAndConnected(getActivity())) {
            new GetPortfolio().execute(getArguments().getString(ARG_USER_ID));
        } else {
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
        }

        // The add button appears only when the viewed id equals the signed-in id. When signed out,
        // getUserId gives null, equals returns false, and the button stays hidden.
        if (getArguments().getString(ARG_USER_ID).equals(SyvedorShareds.getUserId(getActivity()))) {
            View add = v.findViewById(R.id.portfolio_add_button);
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picked result returns to this fragment's onActivityResult under
                    // REQUEST_PHOTO.
                    AddAvatarFragment.choosePhoto(PortfolioFragment.this, REQUEST_PHOTO);
                }
            });
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, cancelled picks and results without a data URI are
        // ignored silently.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) return;
        try {
            // pickedForUpload turns the picked result into the string sent as the "img" form
            // field. Any exception it throws ends in a toast, and no upload starts.
            String image = AddAvatarFragment.pickedForUpload(getActivity(), data);
            mProgressBar.setVisibility(View.VISIBLE);
            new UploadImage().execute(image);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Не удалось открыть фото", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // PortfolioImgLab is static shared state filled by GetPortfolio. It is cleared before the
        // activity finishes.
        PortfolioImgLab.clearPortfolioImg();
        getActivity().finish();
    }

    /**
     * Loads the image list for the user id passed as the only parameter.
     */
    private class GetPortfolio extends AsyncTask<String, Void, List<ImageItem>> {

        @Override
        protected List<ImageItem> doInBackground(String... params) {
            List<ImageItem> items = new ArrayList<>();
            try {
                FormBody body = new FormBody.Builder()
                        .add("viewed_user", params[0])
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/users/get_portfolio.php"))
                        .post(body)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String res = response.body().string();
                response.close();
                Log.e(TAG, res);

                // Expects a top-level array such as [{"url": "..."}]. A reply that is not an
                // array, or an element without "url", stops parsing, and the items read so far are
                // returned. A failed request therefore shows as an empty portfolio rather than an
                // error.
                JSONArray images = new JSONArray(res);
                for (int i = 0; i < images.length(); i++) {
                    items.add(new ImageItem(images.getJSONObject(i).getString("url")));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<ImageItem> items) {
            // If the fragment was detached while the request ran, the result is dropped without
            // touching any views.
            if (!isAdded()) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            // The lab and the adapter receive the same list object, so grid positions and lab
            // indexes match.
            PortfolioImgLab.setLab(items);
            // An empty list, whether from a truly empty portfolio or from a failed request, shows
            // the empty text.
            mEmptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            mRecyclerView.setAdapter(new ImageAdapter(items));
        }
    }

    /** Uploads the image to the user's portfolio, then loads the list again. */
    private class UploadImage extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The upload is authorised with the signed-in user's id and token from
                // SyvedorShareds.
                FormBody body = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .add("img", params[0])
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/users/portfolio_upload.php"))
                        .post(body)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String res = response.body().string();
                response.close();
                Log.e(TAG, res);
                // Success means only that the reply object has a "response" key; its value is not
                // checked.
                return new JSONObject(res).has("response");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!isAdded()) {
                return;
            }
            if (success) {
                // The progress bar stays visible here; GetPortfolio hides it when the new list
                // arrives.
                new GetPortfolio().execute(getArguments().getString(ARG_USER_ID));
            } else {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Не удалось загрузить фото, повторите попытку", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The cell's root view is cast to ImageView, so list_item_portfolio must have an ImageView as
     * its root.
     */
    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;

        public ImageHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bindImage(ImageItem item) {
            Picasso.get().load(item.getmUrl()).into(mImageView);
        }

        @Override
        public void onClick(View v) {
            // The adapter position equals the index in PortfolioImgLab, because both come from the
            // same list.
            startActivity(PortfolioPagerActivity.newIntent(getActivity(), getAdapterPosition()));
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        /**
         * This is the same list object given to PortfolioImgLab in onPostExecute.
         */
        private List<ImageItem> mItems;

        public ImageAdapter(List<ImageItem> items) {
            mItems = items;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_portfolio, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            holder.bindImage(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
