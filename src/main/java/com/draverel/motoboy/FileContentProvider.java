package com.draverel.motoboy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gives the camera app a place to write the photo: every URI of this provider opens the private
 * file getFilesDir()/novaImage.jpg, which the screens read back after the capture.
 */
public class FileContentProvider extends ContentProvider {

    private static final String TAG = "FileContentProvider";
    public static final String AUTHORITY = "com.draverel.motoboy.arquivos";
    public static final String NOME_ARQUIVO = "novaImage.jpg";
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NOME_ARQUIVO);

    public Uri getCONTENT_URI() {
        return CONTENT_URI;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A write mode creates the file or truncates the previous photo. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File arquivo = new File(getContext().getFilesDir(), NOME_ARQUIVO);
        int modo = ParcelFileDescriptor.parseMode(mode);
        if (mode.contains("w")) {
            modo |= ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        Log.i(TAG, "openFile " + uri + " modo " + mode);
        return ParcelFileDescriptor.open(arquivo, modo);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
