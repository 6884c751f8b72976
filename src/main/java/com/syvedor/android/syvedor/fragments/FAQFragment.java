/*
 * Shows the app's FAQ as an expandable list, in which each question is a parent row and its answer
 * is the single child row beneath it. When the view is created, GetFAQ posts a form to the server
 * in the background while a progress dialog is shown. It parses the "instructions" array from the
 * JSON reply and, back on the UI thread, hands the items to FaqAdapter, which creates and binds
 * the two view holder types.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.MainItem;
import com.syvedor.android.syvedor.noDisplayMethods.SubItem;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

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

public class FAQFragment extends Fragment {
    private static final String TAG = "FaqFragment";
    /**
     * Its adapter is set only when the background load finishes.
     */
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        // Настройка RecyclerView
        mRecyclerView = view.findViewById(R.id.fragment_faq_rec_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Запрос описания к серверу
        new GetFAQ().execute();

        return view;
    }

    private class GetFAQ extends AsyncTask<Void, Void, List<MainItem>> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute; because it is cancelable, the user
         * can close it before loading ends.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Загрузка информации");
            progressDialog.show();
        }

        @Override
        protected List<MainItem> doInBackground(Void... voids) {
            Response response = null;
            String jsonResult = null;
            List<MainItem> mMainItems = null;
            try {
                // The list exists before any network work, so any exception caught below still
                // returns a list, empty or partly filled, to onPostExecute.
                mMainItems = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "Start get FAQ");
                FormBody formBody = new FormBody.Builder()
                        .add("get_instructions", "1")
                        .add("version", "3.0")
                        .build();

                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://faq-api.example/api_2/get_instructions.php"))
                        .post(formBody)
                        .build();
                // A network failure leaves jsonResult null. Parsing then fails, one of the catch
                // blocks handles it, and an empty list is returned.
                try {
                    response = client.newCall(request).execute();
                    jsonResult = response.body().string();
                    Log.e(TAG, jsonResult);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Closed after the body has been read into a string, whether or not the read
                // succeeded.
                if (response != null) {
                    response.close();
                }
                try {
                    JSONObject resultObject = new JSONObject(jsonResult);
                    JSONArray jsonArray = resultObject.getJSONArray("instructions");
                    // Each entry needs both title and response. A missing key throws at that
                    // entry, so earlier entries are kept and later ones are dropped: if the third
                    // of five entries lacks response, the list holds two items.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        List<SubItem> mSubItems = new ArrayList<>();
                        JSONObject object = jsonArray.getJSONObject(i);
                        String title = object.getString("title");
                        String text = object.getString("response");
                        SubItem subItem = new SubItem();
                        subItem.setName(text);
                        // Each question gets a one-element child list holding its answer text.
                        mSubItems.add(subItem);

                        mMainItems.add(new MainItem(title, mSubItems));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMainItems;
        }

        @Override
        protected void onPostExecute(List<MainItem> mainItems) {
            try {
                // Dismissed first, so a screen closed during the request leaves no dialog behind.
                progressDialog.dismiss();
                // An empty result shows the failure toast and still gets an adapter, which simply
                // displays no rows.
                if (mainItems.isEmpty()) {
                    Toast.makeText(getActivity(), "Не удалось загрузить информацию", Toast.LENGTH_LONG).show();
                }
                FaqAdapter adapter = new FaqAdapter(getActivity(), mainItems);
                mRecyclerView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parent row that shows one question title.
     */
    class ItemsViewHolder extends ParentViewHolder {

        private TextView mItemTitle;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            mItemTitle = itemView.findViewById(R.id.list_item_rules_main_item_text);
            itemView.setClickable(true);
        }

        public void bind(MainItem item) {
            mItemTitle.setText(item.getName());
        }
    }

    /**
     * Child row that shows the answer text under its question.
     */
    class SubItemsViewHolder extends ChildViewHolder {

        private TextView mTitle;

        public SubItemsViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.list_item_rules_sub_item_text);
            itemView.setClickable(true);
        }

        public void bind(SubItem item) {
            mTitle.setText(item.getName());
        }
    }

    /**
     * The casts in the bind methods hold because GetFAQ passes only MainItem parents, each built
     * with a list of SubItem children.
     */
    public class FaqAdapter extends ExpandableRecyclerAdapter<ItemsViewHolder, SubItemsViewHolder> {

        private LayoutInflater mInflator;

        /**
         * The library reads each parent's children through the ParentListItem interface; the
         * inflater comes from the given context and is reused for every row.
         */
        public FaqAdapter(Context context, List<? extends ParentListItem> parentItemList) {
            super(parentItemList);
            mInflator = LayoutInflater.from(context);
        }

        @Override
        public ItemsViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            View view = mInflator.inflate(R.layout.list_item_rules_main_item, parentViewGroup, false);
            return  new ItemsViewHolder(view);
        }

        @Override
        public SubItemsViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View view = mInflator.inflate(R.layout.list_item_rules_sub_item, childViewGroup, false);
            return new SubItemsViewHolder(view);
        }

        @Override
        public void onBindParentViewHolder(ItemsViewHolder parentViewHolder,
                                           int parentPosition,
                                           ParentListItem parentListItem) {
            MainItem mainItem = (MainItem) parentListItem;
            parentViewHolder.bind(mainItem);
        }

        @Override
        public void onBindChildViewHolder(SubItemsViewHolder childViewHolder,
                                          int parentPosition,
                                          Object childListItem) {
            SubItem subItem = (SubItem) childListItem;
            childViewHolder.bind(subItem);
        }
    }
}
