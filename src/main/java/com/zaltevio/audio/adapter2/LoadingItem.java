/*
 * A row holder that can start its loading animation on request.
 */
package com.zaltevio.audio.adapter2;

public interface LoadingItem {

    void loadGif();
}
