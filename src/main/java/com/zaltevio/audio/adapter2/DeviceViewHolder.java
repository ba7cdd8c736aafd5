/*
 * Holds the views of one device row in a RecyclerView list and sends taps on the row or on its
 * connect image to the ItemClickListener, passing itself as a LoadingItem together with its
 * adapter position. The connect image is a GifImageView that shows either a static connection icon
 * through showConnectIcon or a loading animation read from the app's assets through loadGif.
 */
package com.zaltevio.audio.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.R;

import java.io.IOException;
import java.io.InputStream;

public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, LoadingItem {

    public interface ItemClickListener {
        void onItemClick(LoadingItem loadingItem, int position);
    }

    public ImageView localHeadsetImage = null;
    public TextView deviceName = null;
    public TextView batteryPercentage = null;
    public GifImageView connectImage = null;

    /**
     * Must not be null, since onClick calls it without a check.
     */
    private final ItemClickListener listener;
    private Context context;

    /**
     * Initialises a new {@link DeviceViewHolder}
     *
     * @param cellView The View this ViewHolder refers to
     */
    public DeviceViewHolder(View cellView, ItemClickListener listener, Context context) {
        super(cellView);

        localHeadsetImage = cellView.findViewById(R.id.imageViewLocalHeadset);
        batteryPercentage = cellView.findViewById(R.id.textViewBatteryPercentage);
        deviceName = cellView.findViewById(R.id.textViewDeviceName);
        connectImage = cellView.findViewById(R.id.imageViewConnect);

        this.listener = listener;
        itemView.setOnClickListener(this);
        this.context = context;

        // Tapping the connect image takes the same path as tapping the row, so the listener cannot
        // tell the two apart.
        connectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectClick(view);
            }
        });
    }

    public void showConnectIcon() {
        // Clearing first ends the loading GIF so the static icon replaces it.
        connectImage.clear();
        connectImage.setImageResource(R.mipmap.ico_connection);
    }

    void onConnectClick(View view) {
        onClick(view);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not bound,
        // so the listener can receive -1.
        listener.onItemClick(this, this.getAdapterPosition());
    }

    @Override
    public void loadGif() {
        // Skipping while an animation runs means repeated calls neither re-read the asset nor
        // restart the loading animation.
        if (!connectImage.isAnimating()) {
            try {
                InputStream inputStream = context.getAssets().open("ico_loading.gif");
                byte[] gifByteArray = new byte[inputStream.available()];
                inputStream.read(gifByteArray);
                inputStream.close();
                connectImage.setBytes(gifByteArray);
                connectImage.startAnimation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
