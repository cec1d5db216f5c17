/*
 * Robolectric tests of the settings screen's buttons. click() taps a view, drains the main looper
 * and returns the next intent the activity started, or null if none was started. One test covers
 * the about button, the feedback button and the back arrow. The other checks that the evaluation
 * button starts a market view only when the package manager resolves one.
 */
package com.aldebex.app.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.aldebex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * JUnit makes a new test instance per method, so this initializer gives each test a freshly
     * set up activity.
     */
    private final Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenAboutAndFeedbackAndBackFinishes() {
        assertEquals(AboutActivity.class.getName(), click(R.id.about_button).getComponent().getClassName());
        assertEquals(FeedBackActivity.class.getName(), click(R.id.feedback_button).getComponent().getClassName());
        activity.findViewById(R.id.title_bar).findViewById(R.id.nav_icon_view).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void evaluationOpensMarketPageOnlyWhenAMarketAnswers() {
        // No activity is registered for the market intent yet, so the tap starts nothing and null
        // comes back.
        assertNull(click(R.id.evaluation_button));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.aldebex.app"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "market.app";
        info.activityInfo.name = "market.app.Details";
        // Registering a resolver for exactly this intent makes the second tap start it, and only
        // its action and data Uri are compared.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, info);
        Intent started = click(R.id.evaluation_button);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());
    }
}
