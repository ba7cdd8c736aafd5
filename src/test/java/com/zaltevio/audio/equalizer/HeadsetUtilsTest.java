/*
 * Checks HeadsetUtils' two-byte setting encoding, its reply decoding, and the model-based choice
 * of images and scan animations.
 */
package com.zaltevio.audio.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zaltevio.audio.R;

import org.junit.Test;

public class HeadsetUtilsTest {

    @Test
    public void settingsEncodeAsEnabledAndValue() {
        assertArrayEquals(new byte[] {0, 0}, HeadsetUtils.encodeSetting(-1));
        assertArrayEquals(new byte[] {0, 0}, HeadsetUtils.encodeSetting(-2));
        // encodeSetting gives enabled 0 for negative inputs and 1 for 0. encodeValue marks 0 as
        // disabled (0, 0) and 3 as enabled with value 3.
        assertArrayEquals(new byte[] {1, 0}, HeadsetUtils.encodeSetting(0));
        assertArrayEquals(new byte[] {0, 0}, HeadsetUtils.encodeValue(0));
        assertArrayEquals(new byte[] {1, 3}, HeadsetUtils.encodeValue(3));
    }

    @Test
    public void repliesDecodeFromTheirDataBytes() {
        assertEquals(Integer.valueOf(0), HeadsetUtils.decodeValue(new byte[] {0, 5}));
        // decodeValue reads the second byte as a signed value only when the first byte is 1, so
        // 0xFF gives -1; a first byte of 0 gives 0.
        assertEquals(Integer.valueOf(-1), HeadsetUtils.decodeValue(new byte[] {1, (byte) 0xFF}));
        assertEquals(Integer.valueOf(2), HeadsetUtils.decodeByte(HeadsetUtils.stripHeader(new byte[] {0, 1, 2})));
        // stripHeader drops the leading byte, so decodeByte sees 2. shiftBytes moves the bytes one
        // place left and zero-fills the end, and leaves an empty array empty.
        assertArrayEquals(new byte[] {'a', 'b', 0}, HeadsetUtils.shiftBytes(new byte[] {0, 'a', 'b'}));
        assertArrayEquals(new byte[0], HeadsetUtils.shiftBytes(new byte[0]));
    }

    @Test
    public void imagesAndAnimationsFollowTheModel() {
        assertEquals(R.mipmap.img_headset_3, HeadsetUtils.getHeadsetImage("ZT-221"));
        assertEquals(R.mipmap.img_headset_default, HeadsetUtils.getHeadsetImage(null));
        assertEquals(R.mipmap.img_pair_headset_revise_vortex, HeadsetUtils.getPairImage("ZT-023", true));
        assertEquals(R.mipmap.img_pair_headset_mythro, HeadsetUtils.getPairImage("", false));
        assertEquals("headset_scan_vortex_2.gif", HeadsetUtils.getScanGif("ZT-023"));
        assertEquals("headset_scan_mythro_2.gif", HeadsetUtils.getScanGif("ZT-324"));
    }
}
