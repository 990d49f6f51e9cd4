/*
 * Launches the app the way a user does and checks Home; its helpers are shared with the ad and
 * browser tests. startFromLauncher builds SplashActivity from a launcher intent, clicks Start,
 * takes the intent the splash started and builds HomeActivity from it, then waits for the first
 * tab. waitFor alternates idling the main looper and short sleeps so background threads can post
 * their results. The test walks the visible view tree for texts and draws the decor view into a
 * bitmap, which NATIVE graphics mode renders with real pixels.
 */
package com.dalmetor.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmetor.downloader.activity.HomeActivity;
import com.dalmetor.downloader.activity.SplashActivity;
import com.dalmetor.downloaderplay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a user sees it: the launcher activity, Start on the first launch, then Home.
 * It prints the texts on the Home screen and saves a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Runs the main looper until the condition holds, letting background work finish. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle plus 10 ms sleep, about five seconds without counting the
        // work itself; a timeout throws nothing, so the caller's next assertion is what fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs work posted by whatever made the condition true, even when it held
        // from the start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HomeActivity startFromLauncher() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dalmetor.downloaderplay", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The click only records the started intent; Robolectric doesn't open Home on its own.
        splash.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Building Home from that very intent keeps any extras the splash put in it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Tabs appear asynchronously, so Home is returned only once at least one exists.
        waitFor(() -> home.getTabCount() > 0);
        return home;
    }

    @Test
    public void launcherReachesHomeWithOneTabOnItsHomePage() throws Exception {
        HomeActivity home = startFromLauncher();
        assertEquals(1, home.getTabCount());
        RecyclerView tabs = home.findViewById(R.id.rvTabList);
        assertEquals(1, tabs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_default).getVisibility());

        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Home screen texts:\n" + texts);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path is resolved against the working directory, and a missing target
        // directory makes FileOutputStream throw.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails; PNG is lossless, so the quality of 100
            // has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    static void collectTexts(View view, StringBuilder out) {
        // isShown also checks the ancestors, so a hidden subtree is cut off as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
