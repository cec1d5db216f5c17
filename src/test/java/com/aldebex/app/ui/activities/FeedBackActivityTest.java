/*
 * Runs the feedback screen against ApiStandIn, which is started before each test and stopped after
 * it, on the port from the http.proxyPort system property and with a fresh temporary folder. Each
 * test goes through submit, which opens the screen, types the text and taps submit. The tests then
 * read feedback.jsonl in that folder, where they expect one JSON line for each accepted feedback.
 */
package com.aldebex.app.ui.activities;

import android.content.Intent;
import android.widget.EditText;

import com.aldebex.app.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.ApiStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private ApiStandIn server;

    @Before
    public void startServer() throws Exception {
        folder = tmp.newFolder();
        server = ApiStandIn.start(Integer.getInteger("http.proxyPort"), folder);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the activity with an explicit intent and setup(), so it is created, started and
     * resumed before the field is filled and the button is clicked; the activity is returned so
     * its finish state can be checked.
     */
    private FeedBackActivity submit(String text) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback)).setText(text);
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void feedbackIsStoredAndTheScreenCloses() throws Exception {
        FeedBackActivity activity = submit("导出太慢了");
        // The send completes off the main thread, so the loop idles the main looper every 50 ms
        // until the screen finishes or 20 s pass; the assertion after the loop fails on a timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(new File(folder, "feedback.jsonl").toPath());
        assertEquals(1, lines.size());
        JsonObject sent = new JsonParser().parse(lines.get(0)).getAsJsonObject();
        assertEquals("导出太慢了", sent.get("content").getAsString());
        assertEquals("1.0", sent.get("appVersion").getAsString());
        assertEquals(2, sent.get("platformType").getAsInt());
    }

    @Test
    public void emptyFeedbackIsRefusedAndNotSent() {
        // Empty text must be refused before any request is made: the toast shows, the screen stays
        // open and the server writes no file.
        FeedBackActivity activity = submit("");
        shadowOf(getMainLooper()).idle();
        assertEquals("反馈内容不能为空哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new File(folder, "feedback.jsonl").exists());
    }
}
