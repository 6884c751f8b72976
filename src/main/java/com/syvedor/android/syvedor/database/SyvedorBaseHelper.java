/*
 * Ships a prebuilt SQLite database from the app's assets and opens it directly, with table and
 * column names given as constants for queries. create_db copies the asset into the app's database
 * directory only when the file is not there yet. open opens that file read-write into the public
 * database field, and falls back to create_db when opening fails. close shuts both that handle and
 * the helper's own. Schema version 5 handles an upgrade by deleting the file so a fresh copy can
 * be made.
 */
package com.syvedor.android.syvedor.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyvedorBaseHelper extends SQLiteOpenHelper {

    private Context myContext;

    /**
     * create_db and open use this path, taken from the context like the one SQLiteOpenHelper
     * resolves for DB_NAME, so both point at the same file.
     */
    private final String DB_PATH;
    private static String DB_NAME = "adres.sqlite";
    private static final int SCHEMA = 5;
    public SQLiteDatabase database;

    public static final String TABLE_REGIONS = "regions";
    public static final String TABLE_CITIES = "cities";
    public static final String TABLE_REGIONS_2 = "regions_2";
    public static final String TABLE_CATEGORIES = "categories";
    public static final String TABLE_SUB_CATEGORIES = "subcategories";

    public static final String REGION_ID = "region_id";
    public static final String REGION_TITLE = "title_ru";
    public static final String CATEGORY_TITLE = "category";
    public static final String CATEGORY_ID = "category_id";
    public static final String MAIN_CATEGORY_ID = "main_category_id";
    public static final String SUBCATEGORY_ID = "subcategory_id";
    public static final String SUBCATEGORY_TITLE = "subcategory";

    public static final String TABLE_COUNTRY = "countries";
    public static final String COUNTRY_TABLE_COUNTRY_ID = "country_id";
    public static final String COUNTRY_TABLE_TITLE = "title_ru";
    public static final String COUNTRY_ID = "country_id";

    public SyvedorBaseHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Left empty because the tables come from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a file at version 4 opened with SCHEMA 5 is deleted, so the next create_db
        // finds no file and copies the asset again.
        if (oldVersion != SCHEMA && newVersion == SCHEMA) {
            myContext.deleteDatabase(DB_NAME);
            onCreate(db);
        }
    }

    public void create_db(){

        File file = new File( DB_PATH + DB_NAME);
        if (!file.exists()) {
            // Opening through the helper first makes sure the databases directory exists before
            // FileOutputStream writes to it. The empty file it creates is closed, then overwritten
            // by the copy.
            this.getWritableDatabase().close();

            try {
                InputStream myInput = myContext.getAssets().open(DB_NAME);
                String outFileName = DB_PATH + DB_NAME;
                OutputStream myOutput = new FileOutputStream(outFileName);
                // Copies in 1024-byte chunks. read returns -1 at the end of the stream, which ends
                // the loop.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();

                Log.e("База", "создана");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void open() throws SQLException {
        try {
            database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            Log.d("Открытие", "OPEN DB");
        } catch (Exception e){
            // When opening fails, for instance because the file was not copied yet, the asset copy
            // is made instead. The database field keeps its previous value in this path.
            this.create_db();
        }
    }

    @Override
    public synchronized void close() {
        // The directly opened handle is closed first, then the helper's own connection.
        if (database!=null) database.close();
        super.close();
        Log.d("DBclose", "closed");
    }

}
