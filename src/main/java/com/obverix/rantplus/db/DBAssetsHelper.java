/*
 * Gives read-only access to the area database shipped in the app's assets. openDatabase copies the
 * asset to external storage on first use and then opens the copy. The Area subclasses hold a row's
 * id and name for each of the three tables. Callers own the returned database and must close it.
 */
package com.obverix.rantplus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the district database shipped in the assets (tables PROVICEINFO, CITYINFO and
 * DISTRICTINFO). The first use copies it to the folder FlashActivity.checkDB empties when the
 * copy is out of date.
 */
public class DBAssetsHelper {

    private static final String DB_NAME = "district.db";

    /**
     * The context is unused, so the helper can be built anywhere.
     */
    public DBAssetsHelper(Context context) {
        // nothing to keep: openDatabase is given the context
    }

    public SQLiteDatabase openDatabase(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "data/data/rantplusdatabase");
        File file = new File(dir, DB_NAME);
        // Only a missing file causes a copy; an existing file is opened as it is, whatever it
        // contains.
        if (!file.exists()) {
            // The folder must exist before FileOutputStream can create the file in it.
            dir.mkdirs();
            try (InputStream in = context.getAssets().open(DB_NAME);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the asset, which stops the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                // A copy failure surfaces as an unchecked exception, so callers need no throws
                // clause.
                throw new RuntimeException("cannot copy " + DB_NAME, e);
            }
        }
        // Opened read-only, because the tables are used for lookups and nothing writes to the
        // copy.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** A row of the area tables: id and name. */
    public static class Area {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class PROVICEINFO extends Area {
    }

    public static class CITYINFO extends Area {
    }

    public static class DISTRICTINFO extends Area {
    }
}
