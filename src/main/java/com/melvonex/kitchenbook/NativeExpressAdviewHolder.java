/*
 * Wraps a RecyclerView row view for a native express ad, with no extra binding.
 */
package com.melvonex.kitchenbook;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NativeExpressAdviewHolder extends RecyclerView.ViewHolder {

    NativeExpressAdviewHolder(View view) {
        super(view);
    }
}
