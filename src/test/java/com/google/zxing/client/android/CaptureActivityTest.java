/*
 * Feeds a still frame to CaptureActivity through setCameraFrame and checks that setup decodes it.
 * A readable QR code must finish the activity with RESULT_OK and the text under the "code" extra,
 * and a blank frame must leave it open. NATIVE graphics mode makes Bitmap hold real pixels for the
 * decoder.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The scanner decodes the QR code it is shown, under the app theme with a custom title as CustomCaptureActivity asks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    public static class TitledCapture extends CaptureActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // A window feature must be requested before content is set, which happens in
            // super.onCreate, and the title layout can only be set after that.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            super.onCreate(savedInstanceState);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, android.R.layout.simple_list_item_1);
        }
    }

    @Test
    public void returnsTheTextOfTheCodeInThePicture() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("http://s.example/join?code=A1B2C3", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // matrix.get takes x then y, the same order as setPixel, so the picture is not
                // transposed.
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The frame is static and must be set before the activity is built, because decoding
        // happens during setup.
        CaptureActivity.setCameraFrame(picture);
        Activity scanner = Robolectric.buildActivity(TitledCapture.class).setup().get();

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("http://s.example/join?code=A1B2C3", shadowOf(scanner).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void staysOpenWhenThePictureHoldsNoCode() {
        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // An all-white frame has no finder patterns, so nothing decodes.
        blank.eraseColor(Color.WHITE);
        CaptureActivity.setCameraFrame(blank);
        Activity scanner = Robolectric.buildActivity(TitledCapture.class).setup().get();

        assertFalse(scanner.isFinishing());
    }
}
