/*
 * Robolectric test that a LikeDialog shown over a settings activity inflates its like button as an
 * MButton and that tapping unlike dismisses it.
 */
package com.aldebex.app.ui.dialog;

import android.app.Activity;

import com.aldebex.app.R;
import com.aldebex.app.ui.activities.SettingsActivity;
import com.aldebex.app.view.MButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LikeDialogLayoutTest {

    @Test
    public void likeDialogShowsItsButtonsAndUnlikeClosesIt() {
        // A fully set up activity gives the dialog a window to attach to when show() runs.
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LikeDialog dialog = new LikeDialog(activity);
        dialog.show();
        assertTrue(dialog.findViewById(R.id.btn_like) instanceof MButton);
        dialog.findViewById(R.id.btn_unlike).performClick();
        assertFalse(dialog.isShowing());
    }
}
