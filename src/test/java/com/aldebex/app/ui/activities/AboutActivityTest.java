/*
 * Checks the about screen: the version label reads "V 1.0", and tapping each of the three contact
 * rows puts that row's text on the clipboard and shows the copied toast. It also builds an
 * MTitleBar directly in code and checks that setTitle reaches its title view.
 */
package com.aldebex.app.ui.activities;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.aldebex.app.R;
import com.aldebex.app.view.MTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndCopiesEachContact() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // entries and texts are parallel arrays: the row at index i must copy texts[i].
        int[] entries = {R.id.tv_guichu_weibo, R.id.tv_qq_group, R.id.tv_business_cooperation};
        String[] texts = {"ExampleOfficial", "100000001", "support@studio.example"};
        for (int i = 0; i < entries.length; i++) {
            // The reset lets the assertion below see this click's toast, not one left over from
            // the previous row.
            ShadowToast.reset();
            activity.findViewById(entries[i]).performClick();
            // Runs the posted main-thread work so the toast and the clip are in place before they
            // are checked.
            shadowOf(getMainLooper()).idle();
            assertEquals(texts[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("已拷贝到黏贴板", ShadowToast.getTextOfLatestToast());
        }
        // a title bar made in code takes its title too
        MTitleBar bar = new MTitleBar(activity);
        bar.setTitle("关于我们");
        assertEquals("关于我们", ((TextView) bar.findViewById(R.id.title_view)).getText().toString());
    }
}
