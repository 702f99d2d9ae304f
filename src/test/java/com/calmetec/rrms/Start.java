/*
 * A runnable start-up check that doubles as a screenshot tool. It opens the login screen, signs in
 * with the demo account, waits for Home's device list, and saves both screens as PNG files through
 * screenshot.
 */
package com.calmetec.rrms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): runs the service stub and LoginActivity, signs in
 * with the demo account, and writes what the login and Home screens show to target/*.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws IOException {
        LoginActivity login = startApp();
        screenshot(login, "target/login.png");
        logIn(login, "demo", "demo1234");
        HomeActivity home = next(login, HomeActivity.class);
        // Home is captured only after the device list has rows, so the image shows the devices
        // rather than an empty list.
        waitFor("the devices", () -> ((android.widget.ListView) home.findViewById(R.id.listView4)).getCount() > 0);
        screenshot(home, "target/home.png");
    }

    /**
     * Draws the window's decor view into a bitmap of the same size. The view must already be laid
     * out, because a zero width or height makes createBitmap throw.
     */
    static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Real pixels come from the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
