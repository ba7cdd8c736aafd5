package com.zaltevio.audio.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row with no bound fields or click handling, for layouts that only display static content.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Initialises a new {@link SimpleViewHolder}
     *
     * @param cellView The View this ViewHolder refers to
     */
    public SimpleViewHolder(View cellView) {
        super(cellView);
    }

}
