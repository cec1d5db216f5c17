/*
 * Fragment base whose onLoadData does nothing until a subclass overrides it.
 */
package com.aldebex.app.ui.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public void onLoadData() {
    }
}
