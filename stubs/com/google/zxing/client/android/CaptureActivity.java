package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the camera scanner com.google.zxing.client.android.CaptureActivity (a forked
 * zxing screen that is not to be had). There is no camera here: the screen decodes the picture
 * it is given, either the file named by the extra {@link #EXTRA_IMAGE_PATH} or the frame set
 * with {@link #setCameraFrame(Bitmap)}, with zxing core. A code found is returned as
 * RESULT_OK with the text in the extra "code"; otherwise the screen says so and stays open.
 * A subclass that asks for FEATURE_CUSTOM_TITLE gets @android:style/Theme.Light, since a
 * custom title can't be combined with a no-title theme.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "SCAN_IMAGE_PATH";
    public static final String EXTRA_CODE = "code";

    private static Bitmap cameraFrame;
    private TextView statusView;

    /** What the camera sees next; a test hook, since there is no camera. */
    public static void setCameraFrame(Bitmap frame) {
        cameraFrame = frame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE)) {
            setTheme(android.R.style.Theme_Light);
        }
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        statusView.setBackgroundColor(Color.BLACK);
        statusView.setTextColor(Color.WHITE);
        statusView.setText("将二维码放入框内，即可自动扫描");
        setContentView(statusView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bitmap picture = cameraFrame;
        cameraFrame = null;
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        if (picture == null && path != null) {
            picture = BitmapFactory.decodeFile(path);
        }
        // With neither a frame nor a file, the screen only shows its prompt and waits, and a
        // failed decode is not retried until the next onResume. zxing's camera scanner keeps
        // decoding preview frames until one holds a code.
        if (picture == null) {
            return;
        }
        String text = decode(picture);
        if (text == null) {
            statusView.setText("未识别到二维码");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, text));
        finish();
    }

    /** The text of the barcode in the picture, or null when none is found. */
    public static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public void finishAnimation() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
