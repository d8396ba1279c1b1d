/*
 * Drives a picture request through activity results. takePhoto or pickPhoto starts another app,
 * and the owning activity passes every result to handleActivityResult. That method may start a
 * crop request; in the end it decodes the picture and calls the listener. Camera and crop both
 * write one file, so each new picture replaces the previous one.
 */
package com.u1city.module.common.picturetaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Gets a picture from the device's camera or gallery (optionally cropped) and hands it to the
 * listener as a Bitmap. The camera writes into a file under the given folder of the app's
 * external files; the gallery answers with the picture's Uri.
 */
public class PictureTaker {

    /**
     * Distinct codes let handleActivityResult tell its own results apart from the activity's other
     * ones.
     */
    public static final int REQUEST_CAMERA = 0x5101;
    public static final int REQUEST_GALLERY = 0x5102;
    public static final int REQUEST_CROP = 0x5103;
    /** Longest side of the decoded picture, in pixels. */
    private static final int MAX_SIDE = 1280;

    public interface OnTakePictureListener {
        void onPictureTaked(Bitmap bitmap);
    }

    private final Activity activity;
    private final File file;
    private boolean cropEnabled;
    private OnTakePictureListener listener;

    public PictureTaker(Activity activity, String dir) {
        this.activity = activity;
        File base = activity.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir returns null, as it does while
        // external storage is unavailable.
        File folder = new File(base == null ? activity.getFilesDir() : base, dir);
        // Creates the folder so that the camera app has somewhere to write the picture.
        folder.mkdirs();
        this.file = new File(folder, "picture.jpg");
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setOnTakePictureListener(OnTakePictureListener listener) {
        this.listener = listener;
    }

    public void takePhoto() {
        // Removes the last picture first, so the non-empty-file check in handleActivityResult
        // fails when the capture is cancelled.
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Takes every activity result; acts only on its own requests. */
    public void handleActivityResult(Intent data, int requestCode) {
        // The result code is not taken. Success is judged by the data instead: a non-empty file
        // for camera and crop, a Uri for the gallery.
        Uri uri;
        // Crop writes into the same file as the camera, so both results are read from it.
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_CROP) {
            uri = file.exists() && file.length() > 0 ? Uri.fromFile(file) : null;
        } else if (requestCode == REQUEST_GALLERY) {
            uri = data == null ? null : data.getData();
        } else {
            return;
        }
        if (uri == null) {
            return;
        }
        // A camera or gallery picture goes to the crop screen first when cropping is enabled. Its
        // result comes back as REQUEST_CROP, which skips this branch and is decoded, so cropping
        // happens once.
        if (cropEnabled && requestCode != REQUEST_CROP) {
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(uri, "image/*");
            crop.putExtra("crop", "true");
            crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(crop, REQUEST_CROP);
            return;
        }
        if (listener != null) {
            // The listener receives null when the picture cannot be decoded.
            listener.onPictureTaked(decode(uri));
        }
    }

    /** The picture, scaled down by powers of two to at most MAX_SIDE; null if unreadable. */
    private Bitmap decode(Uri uri) {
        // Decodes in two passes: bounds only to learn the size, then the real decode with the
        // chosen sample size. Example 4000x3000: 4000/1 and 4000/2=2000 exceed 1280 but
        // 4000/4=1000 does not, so inSampleSize 4 gives about 1000x750.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            read(uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return read(uri, options);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap read(Uri uri, BitmapFactory.Options options) throws Exception {
        // Opens a fresh stream for each pass because the bounds pass consumed the first one. The
        // finally block closes it even when decoding throws.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
