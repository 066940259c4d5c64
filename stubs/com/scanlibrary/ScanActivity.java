// Stand-in for the camera document scanner library: it gets one picture from the camera
// ("chooserType" 0) or the gallery ("chooserType" 1) through the system's own screens, stores it
// in a new file in the app's files directory and returns Uri.fromFile of it as "scannedResult".
// It has no crop screen of its own. The camera writes the file through ScanActivity.Provider, which
// the manifest declares (not exported, grantUriPermissions) under the authority
// <package>.scanlibrary.
package com.scanlibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

public class ScanActivity extends Activity {

    /**
     * Posted sticky when the picture is ready, where a scanner shows its crop step.
     */
    public static class CropScanVisibleEvent {
    }

    /**
     * Lets the camera write the picture into a file of the app's files directory.
     */
    public static class Provider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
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

    private static final int REQUEST_PICTURE = 1;
    private static final String STATE_FILE = "file";

    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFile = (File) savedInstanceState.getSerializable(STATE_FILE);
            return;
        }
        Intent intent;
        try {
            mFile = File.createTempFile("scan_", ".jpg", getFilesDir());
            if (getIntent().getIntExtra("chooserType", 0) == 0) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri output = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(getPackageName() + ".scanlibrary").appendPath(mFile.getName()).build();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            startActivityForResult(intent, REQUEST_PICTURE);
        } catch (IOException | ActivityNotFoundException e) {
            Log.e("ScanActivity", "no picture source", e);
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_FILE, mFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        try {
            // The gallery answers with a content Uri, which is copied into the file.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                copy(data.getData(), mFile);
            }
        } catch (IOException e) {
            Log.e("ScanActivity", "cannot read the picture", e);
            resultCode = RESULT_CANCELED;
        }
        if (resultCode != RESULT_OK || mFile.length() == 0) {
            cancel();
            return;
        }
        EventBus.getDefault().postSticky(new CropScanVisibleEvent());
        setResult(RESULT_OK, new Intent().putExtra("scannedResult", Uri.fromFile(mFile)));
        finish();
    }

    private void copy(Uri source, File target) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("no stream for " + source);
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }

    private void cancel() {
        if (mFile != null) {
            mFile.delete();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
