/*
 * Callback for a tap on an adapter item, given the tapped view and its position.
 */
package com.aldebex.app.ui.adapters;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
