/*
 * Displays one user's profile, identified by the id in the fragment arguments. onCreateView wires
 * the avatar, rating and portfolio buttons and starts GetProfile; for a signed-in viewer on
 * someone else's profile it also shows report and bookmark buttons. GetProfile fetches the user's
 * JSON and, on the worker thread, downloads the small avatar, keeping a Bitmap for display and a
 * Base64 copy that an avatar tap passes to FullScreenActivity. onPostExecute formats location and
 * details with line and join, which drop empty values, so missing fields leave no label and no
 * blank line. ToggleBookmark posts the viewer's id and token and reports from the reply whether
 * the user is now bookmarked.
 */
package com.syvedor.android.syvedor.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.FullScreenActivity;
import com.syvedor.android.syvedor.PortfolioActivity;
import com.syvedor.android.syvedor.ProfileActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.RatingListActivity;
import com.syvedor.android.syvedor.noDisplayMethods.BaseFetchr;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A user's profile: name, avatar, location and the fields registration stores, with links to the
 * user's ratings and portfolio and report and bookmark buttons for other users' profiles.
 */
public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";
    private static final String ARG_USER_ID = "ProfileFragment_user_id";

    /**
     * Read from the arguments in onCreateView and used by every button and request on this screen.
     */
    private String mUserId;
    /**
     * Set only after a successful avatar download; while it is null, an avatar tap does nothing.
     */
    private String mAvatarBase64;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
     * runs afterwards.
     */
    private Bitmap mAvatar;
    private ImageView mAvatarView;
    private TextView mName, mLocation, mInfo, mDetails;
    private View mProgressBar;

    public static ProfileFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        mUserId = getArguments().getString(ARG_USER_ID);

        mAvatarView = v.findViewById(R.id.profile_avatar);
        mName = v.findViewById(R.id.profile_name);
        mLocation = v.findViewById(R.id.profile_location);
        mInfo = v.findViewById(R.id.profile_info);
        mDetails = v.findViewById(R.id.profile_details);
        mProgressBar = v.findViewById(R.id.profile_progress_bar);

        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAvatarBase64 != null) {
                    startActivity(FullScreenActivity.newIntent(getActivity(), mAvatarBase64));
                }
            }
        });

        v.findViewById(R.id.profile_rating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RatingListActivity.newIntent(getActivity(), mUserId));
            }
        });

        v.findViewById(R.id.profile_portfolio_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(PortfolioActivity.newIntent(getActivity(), mUserId));
            }
        });

        // Only a signed-in user can report, and not their own profile.
        String myId = SyvedorShareds.getUserId(getActivity());
        if (myId != null && !myId.equals(mUserId)) {
            // Final so that the click listener can disable it after one report; it is enabled
            // again only when the view is recreated.
            final View report = v.findViewById(R.id.profile_report_button);
            report.setVisibility(View.VISIBLE);
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProfileActivity) getActivity()).reportUser();
                    // The button is disabled and the toast shown straight after reportUser
                    // returns, with no reply checked. The cast above requires the fragment to be
                    // hosted by ProfileActivity.
                    report.setEnabled(false);
                    Toast.makeText(getActivity(), "Жалоба отправлена", Toast.LENGTH_SHORT).show();
                }
            });
            View bookmark = v.findViewById(R.id.profile_bookmark_button);
            bookmark.setVisibility(View.VISIBLE);
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap sends a toggle, and the server decides whether the bookmark is
                    // added or removed.
                    new ToggleBookmark().execute(mUserId);
                }
            });
        }

        new GetProfile().execute(mUserId);
        return v;
    }

    private class GetProfile extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                FormBody body = new FormBody.Builder()
                        .add("get_all_info_user", "1")
                        .add("viewed_user", params[0])
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/users/user_get_all_info.php"))
                        .post(body)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String res = response.body().string();
                response.close();
                Log.e(TAG, res);

                // optJSONObject gives null when "user" is missing. That null is returned and shown
                // as a load failure.
                JSONObject user = new JSONObject(res).optJSONObject("user");
                // The avatar is downloaded only when "small_avatar" is non-empty. An IOException
                // during the download discards the whole profile, because the catch returns null.
                if (user != null && !user.optString("small_avatar").equals("")) {
                    byte[] bytes = BaseFetchr.getUrlBytes(user.getString("small_avatar"));
                    // decodeByteArray returns null for bytes it cannot decode. The view then keeps
                    // its layout image, while mAvatarBase64 is still set.
                    mAvatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    mAvatarBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                }
                return user;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject user) {
            // If the fragment was detached while the request ran, the result is dropped.
            if (!isAdded()) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            if (user == null) {
                Toast.makeText(getActivity(), "Не удалось загрузить профиль", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mAvatar != null) {
                mAvatarView.setImageBitmap(mAvatar);
            }
            mName.setText(user.optString("first_name") + " " + user.optString("last_name"));
            // Empty parts are skipped: city "A", region "" and country "C" give "A, C".
            mLocation.setText(join(", ", user.optString("city_ru"), user.optString("region_ru"),
                    user.optString("country_ru")));
            mInfo.setText(user.optString("info").trim());

            String dob = user.optString("dob");
            // A date starting with "0000" is treated as unset and blanked, so line drops the birth
            // date row.
            if (dob.startsWith("0000")) {
                dob = "";
            }
            // Only "1" produces text, made of "есть, категория " and the category; any other value
            // leaves it empty, and the row is dropped.
            String license = user.optString("driver_license").equals("1")
                    ? "есть, категория " + user.optString("driver_category") : "";
            // Each line call returns "" for an empty value, and join skips "", so only filled rows
            // appear, one per line. The conviction row appears only when "previous_conviction" is
            // "1".
            mDetails.setText(join("\n",
                    line("Телефон", user.optString("phone_number")),
                    line("Дата рождения", dob),
                    line("Гражданство", user.optString("citizenship")),
                    line("Образование", user.optString("education")),
                    line("Сфера деятельности", join(", ", user.optString("work_category"),
                            user.optString("work_subcategory"))),
                    line("Водительское удостоверение", license),
                    line("Личный транспорт", user.optString("personal_transport")),
                    user.optString("previous_conviction").equals("1") ? "Имеется судимость" : ""));
        }
    }

    /** Adds the user to the viewer's bookmarks or takes them out again; the reply tells which. */
    private class ToggleBookmark extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                FormBody body = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("viewed_user", params[0])
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/bookmarks/bookmarks_users_toggle.php"))
                        .post(body)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String res = response.body().string();
                response.close();
                Log.e(TAG, res);
                return new JSONObject(res);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject res) {
            if (!isAdded()) {
                return;
            }
            // A "bookmark" value of "1" in the reply's "response" object means the user was added,
            // and any other value means removed. A failed request or a missing object gives the
            // failure toast.
            JSONObject bookmark = res == null ? null : res.optJSONObject("response");
            if (bookmark != null) {
                Toast.makeText(getActivity(), bookmark.optString("bookmark").equals("1")
                        ? "Добавлено в закладки" : "Удалено из закладок", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Не удалось изменить закладки", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * line("Телефон", "  ") gives "" and line("Телефон", "123") gives "Телефон: 123". The value is
     * trimmed only for the emptiness test, not in the output.
     */
    private static String line(String label, String value) {
        return TextUtils.isEmpty(value.trim()) ? "" : label + ": " + value;
    }

    /** Joins the non-empty parts. */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Parts are tested after trimming but appended untrimmed, and the separator goes only
            // between kept parts. optString never returns null, so the callers always pass
            // non-null parts.
            if (!TextUtils.isEmpty(part.trim())) {
                sb.append(sb.length() > 0 ? separator : "").append(part);
            }
        }
        return sb.toString();
    }
}
