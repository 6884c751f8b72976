/*
 * Lets the user pick one row from the local database's "categories" table and hands the pick back
 * to the target fragment. onCreateDialog sets up the RecyclerView, opens the database helper and
 * starts the SetCat task. SetCat reads every row into Category objects off the main thread and
 * installs a CategoryAdapter when it finishes. Tapping a row sends its name and id through
 * sendResult and dismisses the dialog. onCreateDialog, SetCat and onDestroyView share the helper,
 * and onDestroyView closes it.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;
import com.syvedor.android.syvedor.noDisplayMethods.Category;

import java.util.ArrayList;
import java.util.List;

/**Picker fragment for category
 */
public class CategoryPickerFragment extends DialogFragment {

    /**
     * Set up in onCreateDialog but given its adapter only in SetCat.onPostExecute, so the list is
     * empty until the query finishes.
     */
    private RecyclerView mRecycleView;
    /**
     * Opened by startDB and closed in onDestroyView; SetCat opens one itself if this is still null
     * when the task runs.
     */
    private SyvedorBaseHelper syvedorBaseHelper;

    /**
     * Keys of the two String extras that sendResult puts in the result Intent; the receiving
     * fragment reads the picked title and id with them.
     */
    public static final String EXTRA_CATEGORY_TITLE = "com.syvedor.android.syvedor.fragments.categoryTitlePicker";
    public static final String EXTRA_CATEGORY_ID = "com.syvedor.android.syvedor.fragments.categoryIdPicker";

    /**
     * One row of the list; it keeps the Category it was last bound to, so a click reports that
     * row's data.
     */
    private class CategoryHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private TextView mTextView;
        private Category mCategory;

        public CategoryHolder(View itemView) {
            super(itemView);
            mTextView = (TextView)itemView.findViewById(R.id.list_item_category_picker);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        public void bindCategory(Category category){
            mCategory = category;
            mTextView.setText(mCategory.getCategoryName());
        }

        @Override
        public void onClick(View v) {
            // The result is delivered before the dismiss, so the target already has the pick when
            // the dialog closes.
            sendResult(Activity.RESULT_OK, mCategory.getCategoryName(),mCategory.getCategoryId());
            getDialog().dismiss();
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder>{

        private List<Category> mCategory;

        public CategoryAdapter(List<Category> category){
            mCategory = category;
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view  = layoutInflater.inflate(R.layout.list_item_category_picker,parent,false);
            return new CategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            Category category = mCategory.get(position);
            holder.bindCategory(category);
        }

        @Override
        public int getItemCount() {
            return mCategory.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance and its fields across a configuration change instead of
        // recreating it; onDestroyView works with this so the dialog survives a rotation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_category_picker,null);
        // Set-up failures are only printed; the dialog is still built and SetCat is still started.
        try {
            mRecycleView = (RecyclerView)contentView.findViewById(R.id.dialog_category_picker_recycle_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) ;
            mRecycleView.setHasFixedSize(true);
            mRecycleView.setLayoutManager(layoutManager);
            startDB();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Each call to onCreateDialog, including one after a rotation, starts a fresh query and
        // builds a new adapter.
        new SetCat().execute();

        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setTitle("Выберите категорию")
                .create();
    }

    /**
     * Returns the picked category to the target fragment
     * @param resultCode : result code for return
     * @param categoryTitle : category title for return
     * @param categoryId : category id for return
     */
    private void sendResult (int resultCode, String categoryTitle, String categoryId){
        if (getTargetFragment() == null){
            return;
        }
        Intent  i = new Intent();
        i.putExtra(EXTRA_CATEGORY_TITLE,categoryTitle);
        i.putExtra(EXTRA_CATEGORY_ID,categoryId);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode,i);
    }

    /**
     * Reads the categories table on a background thread and returns the rows as a list for
     * onPostExecute to show.
     */
    private class SetCat extends AsyncTask<Void,Void,ArrayList<Category>>{

        private Category category;
        private ArrayList<Category> categoryList;

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected ArrayList<Category> doInBackground(Void... params) {

            categoryList = new ArrayList<>();
            category = new Category();

            if (syvedorBaseHelper == null){
                startDB();
            }

            SQLiteDatabase db = syvedorBaseHelper.getReadableDatabase();
            Cursor cursor = null;
            if (db!= null){
                cursor = db.query("categories",null,null,null,null,null,null);
            }
            // On an empty table moveToFirst leaves the cursor past the last row, so the loop runs
            // zero times and an empty list is shown; a null cursor also gives an empty list.
            if (cursor != null)
                cursor.moveToFirst();
            if (cursor!=null)
                while (!cursor.isAfterLast()){
                    category = new Category();
                    // Each row needs the columns "category" and "category_id"; both are read as
                    // strings, and one new Category is made per row in the order the cursor
                    // returns them.
                    String categoryName = cursor.getString(cursor.getColumnIndex(
                            "category"));
                    String categoryId = cursor.getString(cursor.getColumnIndex(
                            "category_id"));

                    Log.d("categoryName",categoryName);
                    Log.d("categoryId",categoryId);

                    category.setCategoryName(categoryName);
                    category.setCategoryId(categoryId);

                    categoryList.add(category);
                    cursor.moveToNext();
                }
            if (cursor!=null)
                cursor.close();

            return categoryList;
        }

        @Override
        protected void onPostExecute(ArrayList<Category> categoryList){
            // Runs on the main thread, so the adapter can be attached to the RecyclerView here.
            CategoryAdapter adapter = new CategoryAdapter(categoryList);
            mRecycleView.setAdapter(adapter);
        }
    }

    /**
     * Builds a helper on the current activity and opens it; onCreateDialog calls this, and SetCat
     * does too when the helper is missing.
     */
    private void startDB(){
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.open();
        Log.d("startDB","started");
    }

    @Override
    public void onDestroyView(){
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
        // Closes the helper startDB opened for this dialog; the next onCreateDialog opens a new one.
        if (syvedorBaseHelper != null){
            syvedorBaseHelper.close();
        }
    }
}
