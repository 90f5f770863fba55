/*
 * Builds intents for picking or capturing images and videos, and checks whether a media URI can be
 * read. The pick methods return an open-document intent for a single item of the matching type.
 * The capture methods first create a timestamped output file under the public Pictures directory
 * and hand its URI to the camera through EXTRA_OUTPUT. They also store it in lastUri, so the
 * caller can find the result through getLastUri once the capture returns. Each builder returns
 * null when its storage permission is missing; the capture builders also return null when no
 * output file can be prepared.
 */
package com.soldadex.tyte.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUploadHelper {
    public static final String TAG = FileUploadHelper.class.getSimpleName();

    /**
     * Static and shared by all callers. Every capture intent overwrites it; when no output file
     * could be prepared, no intent is built and it keeps its value.
     */
    static Uri lastUri;

    /**
     * Returns null when the directory cannot be created or the file cannot be written. Images get
     * the form IMG_<date>_140309.jpg and videos VID_<date>_140309.mp4, using the current time.
     */
    private static Uri getOutputMediaUri(boolean isImage) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "GayRoyal Media");

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(TAG, "Failed create " + mediaStorageDir + " directory");
            return null;
        }

        // The timestamp resolves only to the second, so two captures in the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + (isImage ? "IMG_" : "VID_") + timeStamp + (isImage ? ".jpg" : ".mp4"));

        if (checkWriteable(mediaFile)) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && AppPrefs.get().contentUriSupported()) {
                uri = FileProvider.getUriForFile(
                        SoldaDex.APP(),
                        SoldaDex.RES().getString(R.string.file_provider_authority),
                        mediaFile);
            } else {
                uri = Uri.fromFile(mediaFile);
            }
            return uri;
        }
        return null;
    }

    /**
     * Tests whether the file can be written by creating and then deleting it, so a success leaves
     * no empty file behind.
     */
    private static boolean checkWriteable(File file) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        file.delete();
        return true;
    }

    public static Intent pickImageIntent() {
        if (!PermissionUtil.iHavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return null;
        }
        // ACTION_OPEN_DOCUMENT with persistable read grants lets the caller keep access to the
        // chosen document after the picker closes.
        Intent data = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        data.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        data.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        data.setType("image/*");
        return data;
    }

    public static Intent pickVideoIntent() {
        if (!PermissionUtil.iHavePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return null;
        }
        Intent data = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        data.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        data.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        data.setType("video/*");
        return data;
    }

    public static Intent captureImageIntent(Activity activity) {
        if (!PermissionUtil.iHavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }
        Intent data = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = getOutputMediaUri(true);
        if (photoUri == null) {
            // When no URI could be prepared, storage permission is requested and the output URI is
            // built once more before giving up.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    22002);
            photoUri = getOutputMediaUri(true);
        }
        // Without an output file the camera's picture would be lost.
        if (photoUri == null) return null;

        data.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // On API 21 and below, the URI is also attached as ClipData with read and write flags so
        // the camera app is granted access to it; setFlags replaces any flags set earlier.
        if (Build.VERSION.SDK_INT <= 21) {
            data.setClipData(ClipData.newRawUri("", photoUri));
            data.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        lastUri = photoUri;

        return data;
    }

    public static Intent recordVideoIntent(Activity activity) {
        if (!PermissionUtil.iHavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }
        Intent data = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri videoUri = getOutputMediaUri(false);
        if (videoUri == null) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    22002);
            videoUri = getOutputMediaUri(false);
        }
        if (videoUri == null) return null;

        // A quality of 1 asks the camera for high-quality video.
        data.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        data.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

        if (Build.VERSION.SDK_INT <= 21) {
            data.setClipData(ClipData.newRawUri("", videoUri));
            data.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        lastUri = videoUri;

        return data;
    }

    /**
     * Opens the URI for reading through the content resolver and closes it at once; any exception
     * is logged and gives false.
     */
    public static boolean uriAvailable(Uri uri) {
        try {
            AssetFileDescriptor testFd = SoldaDex.APP().getContentResolver().openAssetFileDescriptor(uri, "r");
            testFd.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "uriAvailable: ", e);
            return false;
        }
    }

    /**
     * True only when external storage is mounted for reading and writing; a read-only mount gives
     * false.
     */
    public static boolean externalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Uri getLastUri() { return lastUri; }
}
