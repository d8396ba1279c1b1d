/*
 * A JUnit test that launches the app under Robolectric against BackendStub and reports what the
 * first real screen shows: it prints the visible texts and saves a PNG of the window. It asserts
 * nothing, so it passes unless a step throws.
 */
package app.zalletix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.u1city.stub.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the backend stand-in, points the app at it, launches MainActivity
 * under Robolectric, prints the texts the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = ShopFlow.startBackend();
        // setup carries MainActivity to resumed; idle then lets its first requests and posted work
        // finish.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With nobody logged in, MainActivity opens the login screen first: show that one.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Implicit intents have no component and cannot be built by class, so in that case
        // MainActivity itself is shown.
        if (next != null && next.getComponent() != null) {
            // asSubclass throws ClassCastException if the started class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The qualifiers size the window at 360 by 640 dp at xhdpi, 2 px per dp, so about 720 by
        // 1280 pixels. NATIVE graphics mode makes draw render real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist. PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        backend.stop();
    }

    private static void idle() throws InterruptedException {
        // 20 rounds of 100 ms, about 2 s of real time, so answers from the backend's threads get
        // posted and run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped along with its whole subtree, and empty texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
