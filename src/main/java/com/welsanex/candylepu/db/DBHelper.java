/*
 * Wraps SQLiteOpenHelper for the shared CandyData.db file and adds a static step that copies a
 * prebuilt database of the same name from the app's assets into the app's database folder.
 * onCreate and onUpgrade are empty, so no tables are created here. The tables the DAO classes
 * query exist only if copyDB has placed the asset file before the first getWritableDatabase call.
 * If it has not, SQLiteOpenHelper creates an empty file with no tables.
 */
package com.welsanex.candylepu.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Used both as the on-disk file name and as the asset name, so the asset must carry exactly
     * this name.
     */
    public static final String DATABASE_NAME = "CandyData.db";
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Copies the bundled database from assets when CandyData.db does not exist yet.
    public static void copyDB(Context context) {
        File folder = context.getDatabasePath(DATABASE_NAME).getParentFile();
        // The databases folder may already be there for other databases, so the file is checked.
        if (!new File(folder, DATABASE_NAME).exists()) {
            // On a fresh install the databases folder may not exist yet, and FileOutputStream
            // cannot create missing parent folders.
            folder.mkdirs();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                AssetManager assetManager = context.getAssets();
                File file = new File(folder, DATABASE_NAME);
                is = assetManager.open(DATABASE_NAME);
                fos = new FileOutputStream(file);
                // Copies in 8 KB chunks. read returns -1 at the end of the asset, which ends the
                // loop.
                byte[] buffer = new byte[1024 * 8];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            } catch (Exception e) {
                // A failure is logged and the partial file removed, so the next call copies again.
                Log.i("Exception", Log.getStackTraceString(e));
                new File(folder, DATABASE_NAME).delete();
            } finally {
                // The output stream is closed before the input stream, and a failure while closing
                // is only logged, so an existing file is kept as is.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }

                } catch (Exception e) {
                    Log.i("Exception", Log.getStackTraceString(e));
                }
            }
        }
    }
}
