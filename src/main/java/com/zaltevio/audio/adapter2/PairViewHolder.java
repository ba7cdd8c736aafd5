/*
 * Holds the views of one pairing row in a RecyclerView list, and sends taps on the row or on its
 * pair button to the ItemClickListener with this holder and its adapter position. The pair button
 * and the pair image take turns: loadGif hides the button and plays a loading GIF from the app's
 * assets in its place, and showPairState clears the GIF and brings the button back.
 */
package com.zaltevio.audio.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.R;

import java.io.IOException;
import java.io.InputStream;

public class PairViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, LoadingItem {

    public interface ItemClickListener {
        void onItemClick(LoadingItem loadingItem, int position);
    }

    public ImageView localHeadsetImage = null;
    public TextView deviceName = null;
    public TextView batteryPercentage = null;
    public GifImageView pairImage = null;
    public Button pairButton = null;

    private final ItemClickListener listener;
    private Context context;

    /**
     * Initialises a new {@link PairViewHolder}
     *
     * @param cellView The View this ViewHolder refers to
     */
    public PairViewHolder(View cellView, ItemClickListener listener, Context context) {
        super(cellView);

        localHeadsetImage = cellView.findViewById(R.id.imageViewLocalHeadset);
        batteryPercentage = cellView.findViewById(R.id.textViewBatteryPercentage);
        deviceName = cellView.findViewById(R.id.textViewDeviceName);
        pairImage = cellView.findViewById(R.id.imageViewPair);
        pairButton = cellView.findViewById(R.id.buttonPair);
        // The image starts hidden, so only the pair button shows until loadGif is called.
        pairImage.setVisibility(View.INVISIBLE);

        this.listener = listener;
        itemView.setOnClickListener(this);
        this.context = context;

        // A tap on the pair button is reported exactly like a tap on the row.
        pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPairClick(view);
            }
        });
    }

    public void showPairState() {
        pairImage.clear();
        pairImage.setVisibility(View.INVISIBLE);
        pairButton.setVisibility(View.VISIBLE);
    }

    void onPairClick(View view) {
        onClick(view);
    }

    @Override
    public void onClick(View view) {
        // The position is RecyclerView.NO_POSITION (-1) when the holder is not bound to an item.
        listener.onItemClick(this, this.getAdapterPosition());
    }

    @Override
    public void loadGif() {
        // While the GIF is already running nothing is reloaded, and the button stays hidden.
        if (!pairImage.isAnimating()) {
            try {
                InputStream inputStream = context.getAssets().open("ico_loading.gif");
                byte[] gifByteArray = new byte[inputStream.available()];
                inputStream.read(gifByteArray);
                inputStream.close();
                pairImage.setBytes(gifByteArray);
                pairImage.setVisibility(View.VISIBLE);
                pairButton.setVisibility(View.INVISIBLE);
                pairImage.startAnimation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
