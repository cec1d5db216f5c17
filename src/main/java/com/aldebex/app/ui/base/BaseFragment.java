package com.aldebex.app.ui.base;

import android.support.v4.b.l;

public class BaseFragment extends l {
    public void onLoadData() {
    }
}
