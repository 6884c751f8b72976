/*
 * Lists the subcategories of one main category in a dialog and returns the row the user taps to a
 * target fragment. onCreateDialog sets up the RecyclerView, opens a SyvedorBaseHelper and starts
 * SetCat. SetCat queries the subcategories table off the main thread and hands the rows to a
 * CategoryAdapter in onPostExecute. CategoryHolder binds each row, and its click sends the
 * subcategory's name and id through sendResult, then dismisses the dialog. The helper field is
 * shared by onCreateDialog, the background task and onDestroyView, which closes it.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class SubCategoriesPicker extends DialogFragment{

    /**
     * Keys under which the target reads the chosen subcategory's name and id.
     */
    public static final String EXTRA_SUBCATEGORY_TITLE = "com.syvedor.android.syvedor.fragments.subcategoryTitlePicker";
    public static final String EXTRA_SUBCATEGORY_ID = "com.syvedor.android.syvedor.fragments.subcategoryIdPicker";

    private static final String ARG_CATEGORY_ID = "SubCategoriesPicker_category_id";

    private RecyclerView mRecycleView;
    private SyvedorBaseHelper syvedorBaseHelper;

    /**
     * The category id becomes the single where-argument of SetCat's query.
     */
    public static SubCategoriesPicker newIntence(String categoryId){
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);

        SubCategoriesPicker categoriesPicker = new SubCategoriesPicker();
        categoriesPicker.setArguments(args);

        return categoriesPicker;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance when the activity is recreated. onCreateDialog still runs again,
        // building a new list and a new helper.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_category_picker, null);
        // Any exception during setup is printed and swallowed. The dialog is still built and
        // shown, but with no rows if the adapter was never set.
        try {
            mRecycleView = (RecyclerView) v.findViewById(R.id.dialog_category_picker_recycle_view);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            mRecycleView.setHasFixedSize(true);
            mRecycleView.setLayoutManager(llm);

            String cat_id = getArguments().getString(ARG_CATEGORY_ID);

            // The helper has to be opened before the task starts, because doInBackground reads
            // syvedorBaseHelper.
            startDB();
            new SetCat().execute(cat_id);
        }catch (Exception e){
            e.printStackTrace();
        }

        // No buttons are set, so tapping a row is the only way to make a choice.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Выберите подкатегорию")
                .create();
    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView mTextView;
        private Category mCategory;

        public CategoryHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView.findViewById(R.id.list_item_category_picker);
            // The whole row reacts to taps, not just its text.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }
        public void bindCategory(Category category){
            mCategory = category;
            mTextView.setText(mCategory.getCategoryName());
            Log.d("NAME", mCategory.getCategoryName());
        }

        @Override
        public void onClick(View view) {
            Log.e("CategoryHolder", mCategory.getCategoryId());
            sendResult(Activity.RESULT_OK, mCategory.getCategoryName(), mCategory.getCategoryId());

            getDialog().dismiss();

        }
    }
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {

        /**
         * The list SetCat produced, one row per Category, in query order.
         */
        private List<Category> mCategory;

        public CategoryAdapter (List<Category> category){
            mCategory = category;
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.list_item_category_picker, parent, false);

            return new CategoryHolder(v);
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
    /**
     * Takes the main category id as its only parameter and yields the matching subcategories as a
     * list.
     */
    private class SetCat extends AsyncTask<String, Void, ArrayList<Category>>{

        private ArrayList<Category> categoryList;
        private Category category;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<Category> doInBackground(String... strings) {

            String cId = strings[0];
            // Matches rows whose main_category_id equals the bound value cId.
            String whereClause = "main_category_id" + "=?";
            String[] whereArgs = {cId};

            categoryList = new ArrayList<>();
            category = new Category();

            Cursor c = null;

            SQLiteDatabase db = syvedorBaseHelper.getReadableDatabase();
            if (db != null) {
                // Null columns select every column. Null ordering leaves the order to the
                // database.
                c = db.query("subcategories", null, whereClause, whereArgs, null, null, null);
            }
            // For an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // is skipped and an empty list is returned.
            c.moveToFirst();
            if(!c.isAfterLast())
            while (true){

                Category category_class = new Category();
                // Columns are looked up by name, so the code depends on the table having
                // subcategory and subcategory_id.
                String categoryName = c.getString(c.getColumnIndex("subcategory"));
                String category_id = c.getString(c.getColumnIndex("subcategory_id"));

                category_class.setCategoryName(categoryName);
                category_class.setCategoryId(category_id);
                categoryList.add(category_class);

                if(!c.moveToNext()) break;
            }
            c.close();

            return categoryList;
        }

        @Override
        protected void onPostExecute(ArrayList<Category> categories) {
            CategoryAdapter adapter = new CategoryAdapter(categories);
            mRecycleView.setAdapter(adapter);
        }
    }

    /**
     * Does nothing when no target fragment is set. Otherwise it calls the target's
     * onActivityResult with the stored request code, the result code, and the name and id as
     * extras.
     */
    private void sendResult(int resultCode, String name, String id){
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_SUBCATEGORY_TITLE, name);
        i.putExtra(EXTRA_SUBCATEGORY_ID, id);

        getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode, i);
    }

    /**
     * A new helper is created every time the dialog is built, and closed in onDestroyView.
     */
    private void startDB() {
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.open();
        Log.d("startDB", "started");
    }

    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
        // The helper is null if setup failed before startDB ran.
        if (syvedorBaseHelper != null) {
            syvedorBaseHelper.close();
        }
    }

}
