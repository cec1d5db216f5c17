/*
 * Launches the app as a unit test. It finds the launcher activity through the package's launch
 * intent, brings it up and ends the intro if one is showing. Then it prints the visible view tree
 * and renders the decor view into a PNG. print walks only shown views, indenting two spaces per
 * level.
 */
package com.aldebex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as the manifest declares it (the application
 * and the launcher activity), lets the main looper run, prints every shown view and writes a PNG
 * of the window to target/launcher.png. The intro video is the device's to play: when it is shown,
 * the host reports it finished, as a device does at its end.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        // The class comes from the launch intent's component, so changing the manifest's launcher
        // activity changes what is started here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible, so the
        // window is laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The main looper is paused under Robolectric, so idleFor is what runs posted and delayed
        // work due within the first second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        VideoView intro = root.findViewById(R.id.videoView);
        if (intro.isShown()) {
            System.out.println("intro playing: " + shadowOf(intro).getVideoURIString());
            // The completion listener is passed a null MediaPlayer, so it must not use its
            // argument.
            shadowOf(intro).getOnCompletionListener().onCompletion(null);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        print(root, "");
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to target/launcher.png");
    }

    private static void print(View view, String indent) {
        // A hidden view's whole subtree is skipped; isShown is false for everything under it
        // anyway.
        if (!view.isShown()) {
            return;
        }
        // Ids with a zero top byte, such as those from View.generateViewId, name no resource entry
        // and would make getResourceEntryName throw, so they print as "-".
        String id = view.getId() > 0 && view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text + " visible");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
