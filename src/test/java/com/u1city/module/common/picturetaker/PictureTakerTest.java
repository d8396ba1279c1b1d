/*
 * Checks that PictureTaker starts a content-picking intent for the gallery and a capture intent
 * for the camera. It also checks that a gallery result is decoded into a Bitmap for the listener,
 * but only under REQUEST_GALLERY. Robolectric records started activities instead of launching
 * them. A real PNG written to the cache directory serves as the picked picture.
 */
package com.u1city.module.common.picturetaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The device's gallery is stood in for by a result that hands a picture file back. */
@RunWith(RobolectricTestRunner.class)
public class PictureTakerTest {

    @Test
    public void theGalleryAnswerBecomesABitmapForTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PictureTaker taker = new PictureTaker(activity, "/LDY");
        // A one-slot array lets the anonymous listener hand the bitmap back to the test.
        final Bitmap[] got = {null};
        taker.setOnTakePictureListener(new PictureTaker.OnTakePictureListener() {
            @Override
            public void onPictureTaked(Bitmap bitmap) {
                got[0] = bitmap;
            }
        });
        taker.pickPhoto();
        Intent asked = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());

        File file = new File(activity.getCacheDir(), "proof.png");
        FileOutputStream out = new FileOutputStream(file);
        // Sized 40 by 30, so the width check below shows that the bitmap was decoded from this
        // very file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        taker.handleActivityResult(new Intent().setData(Uri.fromFile(file)), 1);
        // A result under request code 1 leaves the listener unheard; only REQUEST_GALLERY leads to
        // a bitmap.
        assertNull(got[0]);
        taker.handleActivityResult(new Intent().setData(Uri.fromFile(file)), PictureTaker.REQUEST_GALLERY);
        assertNotNull(got[0]);
        assertEquals(40, got[0].getWidth());

        taker.takePhoto();
        Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }
}
