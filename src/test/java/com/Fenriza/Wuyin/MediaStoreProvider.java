/*
 * Answers media URIs from a map of URIs to local files: add registers a file, insert also records
 * its ContentValues in inserted, query returns the file's _data path, and openFile opens that
 * file. Lookups expect a URI made by add; an unknown one throws NullPointerException.
 */
package com.Fenriza.Wuyin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/** Plays the device's media store in tests: rows are files, served by their _data path. */
public class MediaStoreProvider extends ContentProvider {
    final Map<Uri, File> files = new HashMap<>();
    final Map<Uri, ContentValues> inserted = new HashMap<>();

    Uri add(Uri table, File file) {
        // One counter serves both tables, so rows are numbered 1, 2, 3 in add order whatever the
        // table.
        Uri uri = ContentUris.withAppendedId(table, files.size() + 1);
        files.put(uri, file);
        return uri;
    }

    @Override
    public Uri insert(Uri table, ContentValues values) {
        // Each insert gets a fresh cache file, media0, media1 and so on, for the plugin to write
        // through openFile.
        Uri uri = add(table, new File(getContext().getCacheDir(), "media" + files.size()));
        inserted.put(uri, values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        cursor.addRow(new Object[]{files.get(uri).getAbsolutePath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Chosen by path alone: a URI containing /video/ is video/mp4, anything else image/jpeg.
        return uri.getPath().contains("/video/") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
