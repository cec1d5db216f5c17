package com.aldebex.app.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.aldebex.app.R;
import com.aldebex.app.ui.activities.SettingsActivity;
import com.aldebex.app.view.MButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * LikeDialog has no constructor that can run (it passes a null context), so its layout is
 * inflated here the way its onCreate would, with the two buttons it looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeDialogLayoutTest {

    @Test
    public void likeLayoutHasItsTwoButtons() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_like, null);
        assertTrue(layout.findViewById(R.id.btn_like) instanceof MButton);
        assertTrue(layout.findViewById(R.id.btn_unlike) instanceof MButton);
    }
}
