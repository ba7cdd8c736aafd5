/*
 * Picks headset images and scan GIF names from the last three characters of a device name, loads a
 * GIF asset into a view, and converts between ints and two-byte flag-and-value pairs for commands.
 * The name helpers fall back to a default image or the mythro assets for null, empty or unmatched
 * names. shiftBytes removes a reply's leading byte so the name handlers can read the rest as text.
 */
package com.zaltevio.audio.equalizer;

import android.app.Activity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.zaltevio.audio.R;

import java.io.IOException;
import java.io.InputStream;

public class HeadsetUtils {

    /**
     * Suffixes are checked in order, and any other name keeps img_headset_default. For example,
     * "X-242" gives img_headset_2.
     */
    public static int getHeadsetImage(String name) {
        int img = R.mipmap.img_headset_default;
        if (name == null || name.length() == 0) {
            return img;
        }
        if (name.endsWith("242")) {
            img = R.mipmap.img_headset_2;
        } else if (name.endsWith("324")) {
            img = R.mipmap.img_headset_1;
        } else if (name.endsWith("221")) {
            img = R.mipmap.img_headset_3;
        } else if (name.endsWith("023")) {
            img = R.mipmap.img_headset_4;
        } else if (name.endsWith("008")) {
            img = R.mipmap.img_headset_5;
        }
        return img;

    }

    /**
     * Only the suffix "023" picks the vortex image. Every other name, null or empty included, gets
     * mythro, and isRevised chooses the revise variant.
     */
    public static int getPairImage(String name, Boolean isRevised) {
        int img = R.mipmap.img_pair_headset_revise_mythro;
        if (name == null || name.length() == 0) {
            if (isRevised) {
                return img;
            } else {
                return R.mipmap.img_pair_headset_mythro;
            }
        }
        if (name.endsWith("023")) {
            if (isRevised) {
                img = R.mipmap.img_pair_headset_revise_vortex;
            } else {
                img = R.mipmap.img_pair_headset_vortex;
            }
        } else {
            if (isRevised) {
                img = R.mipmap.img_pair_headset_revise_mythro;
            } else {
                img = R.mipmap.img_pair_headset_mythro;
            }
        }
        return img;
    }

    public static void loadGifFromAssets(Activity activity, GifImageView view, String asset) {
        try {
            InputStream inputStream = activity.getAssets().open(asset);
            // The buffer is sized by available() and filled by a single read call. On an
            // IOException the error is printed and the view is not updated.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            view.setBytes(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both -2 and -1 encode as 0x00, 0x00. Any other value becomes 0x01 plus its low byte, so 300
     * gives 0x01, 0x2C.
     */
    public static final byte[] encodeSetting(int value) {
        if (value == -2) {
            return new byte[] {0x00, 0x00};
        } else if (value == -1) {
            return new byte[] {0x00, 0x00};
        }
        return new byte[] {0x01, (byte) value};
    }

    /**
     * Here 0 and -2 both map to 0x00, 0x00, so decodeValue turns either back into 0. 7 gives 0x01,
     * 0x07.
     */
    public static final byte[] encodeValue(int value) {
        if (value == -2) {
            return new byte[] {0x00, 0x00};
        } else if (value == 0) {
            return new byte[] {0x00, 0x00};
        }
        return new byte[] {0x01, (byte) value};
    }

    /**
     * A zero first byte means 0. Otherwise the second byte is widened as signed, so 0xF0 reads as
     * -16.
     */
    public static Integer decodeValue(byte[] data) {
        if (data[0] == 0x00) {
            return 0;
        } else {
            return Integer.valueOf(data[1]);
        }
    }

    /**
     * Same rule as decodeValue.
     */
    public static Integer decodeByte(byte[] data) {
        if (data[0] == 0x00) {
            return 0;
        } else {
            return Integer.valueOf(data[1]);
        }
    }

    /**
     * The result is one byte shorter, unlike shiftBytes, which keeps the length.
     */
    public static byte[] stripHeader(byte[] data) {
        byte[] buffer = new byte[data.length-1];
        System.arraycopy(data, 1, buffer, 0, data.length-1);
        return buffer;
    }

    // Drops the first byte and pads the end with a zero, keeping the length.
    public static byte[] shiftBytes(byte[] data) {
        // An empty array is returned as the same instance, not a copy.
        if (data.length == 0) {
            return data;
        }
        byte[] buffer = new byte[data.length];
        System.arraycopy(data, 1, buffer, 0, data.length-1);
        buffer[buffer.length-1] = 0x00;

        return buffer;
    }

    public static String getScanGif(String name) {
        if (name == null || name.length() == 0) {
            return "headset_scan_mythro_2.gif";
        }
        // Same "023" rule as getPairImage.
        if (name.endsWith("023")) {
            return "headset_scan_vortex_2.gif";
        } else {
            return "headset_scan_mythro_2.gif";
        }

    }
}
