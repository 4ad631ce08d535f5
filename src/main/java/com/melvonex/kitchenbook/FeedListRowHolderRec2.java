/*
 * Caches the views of one story row for a RecyclerView, looking each up once when the holder is
 * created. The IDs come from the library module's R class, so the row layout must define
 * thumbnail, autherimage, title, authername and linpersonal, or those fields are null.
 */
package com.melvonex.kitchenbook;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.library.R;

public class FeedListRowHolderRec2 extends RecyclerView.ViewHolder {
    public LinearLayout linpersonal;
    public ImageView thumbnail;
    protected TextView title;
    protected TextView authername;
    ImageView autherimage;

    public FeedListRowHolderRec2(View view) {
        super(view);
        this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        this.autherimage = (ImageView) view.findViewById(R.id.autherimage);
        this.title = (TextView) view.findViewById(R.id.title);
        this.authername=(TextView) view.findViewById(R.id.authername);
        this.linpersonal = (LinearLayout) view.findViewById(R.id.linpersonal);
    }
}
