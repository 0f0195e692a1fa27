/*
 * Opens the bundled "coco.sqlite" database through SQLiteAssetHelper once, in the constructor, and
 * shares the handle, plus a helper reading a cursor column as a string.
 */
package org.zalronia.fangecoco.Data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import org.zalronia.fangecoco.Pages.TabsActivity;

public class SqliteController extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "coco.sqlite";
    private static final int DATABASE_VERSION = 1;

    /**
     * Built on first use of the class from TabsActivity.instance, so that activity must already
     * exist.
     */
    public static SqliteController shared = new SqliteController(TabsActivity.instance);

    public SQLiteDatabase mDatabase  ;

    public SqliteController(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mDatabase = getReadableDatabase() ;
    }

    public static String getCursorValueBy(Cursor cursor , String field){
        try{
            // A missing column throws IllegalArgumentException here, which turns into a null
            // return.
            int index = cursor.getColumnIndexOrThrow(field) ;
            return cursor.getString(index) ;
        }catch (IllegalArgumentException e){
            return null ;
        }
    }
}
