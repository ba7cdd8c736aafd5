/*
 * Holds what is known about one Bluetooth audio device, mostly as public fields, and works out the
 * name shown for it. getDisplayName and getNormalName strip a leading model prefix such as "M100-"
 * from the stored names. getDisplayName caches its result, so a later name without a prefix does
 * not replace one already resolved, and setRawName clears that cache.
 */
package com.zaltevio.audio.device;

import android.bluetooth.BluetoothDevice;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

    /**
     * The limit used by isNameWithinLimit, counted in UTF-8 bytes rather than characters.
     */
    static final Integer MAX_NAME_BYTES = 18;

    public BluetoothDevice device;
    public ConnectionStatus connectionState = DeviceInfo.ConnectionStatus.UNKNOWN;
    public NameSource nameSource = DeviceInfo.NameSource.UNKNOWN;
    public Boolean connected = false;
    public String alias;
    public Integer batteryLevel;

    private String cachedName = "";
    private String rawName = "";
    public String firmwareVersion = "";
    public Boolean hidden = false;
    public Integer lowBatteryPrompt = -2;
    public Integer autoPowerOff = -2;
    public Integer peerBatteryLevel = null;
    public String serial = null;
    public String normalName = "";
    public NameSource nameSourceOverride = NameSource.UNKNOWN;

    public static Boolean isNameWithinLimit(String nameString) {
        try {
            // An 18-letter ASCII name is 18 bytes and passes, while 7 characters of three bytes
            // each make 21 bytes and fail.
            if (nameString.getBytes("UTF-8").length <= MAX_NAME_BYTES) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getDisplayName() {
        String name = rawName;
        // Without a device only the cached name is returned, and it is empty until a name has been
        // resolved.
        if (device == null) {
            name = cachedName;
        } else {

            if (name == null) {
                name = "";
            }

            final Pattern p = Pattern.compile("^M\\d{3}-");
            Matcher m = p.matcher(name);
            // For example "M100-Speaker" becomes "Speaker", and that result is cached.
            if (m.find()) {
                String newName = m.replaceAll("");
                name = newName;
                cachedName = name;
            } else {

                if (!cachedName.isEmpty()) {
                    // no model prefix, so keep the previously resolved name
                    name = cachedName;
                } else {
                    // The first name without a prefix becomes the cached name that later calls
                    // return.
                    cachedName = name;
                }
            }
        }

        return name;
    }

    public void setRawName(String newName) {
        // An empty name is ignored, while a new one clears the cache so the next getDisplayName
        // resolves it.
        if (!newName.isEmpty()) {
            rawName = newName;
            cachedName = "";
        }
    }

    public String getRawName() {
        return rawName;
    }

    public enum NameSource {
        UNKNOWN(-1), USE_NORMAL_NAME(0), USE_CUSTOM_NAME_ONE(1), USE_CUSTOM_NAME_TWO(3);

        private int code = -1;

        private NameSource(int c) {
            code = c;
        }
    }

    public enum ConnectionStatus {
        UNKNOWN(-1), NEVER_CONNECT(0), EVER_CONNECTED(1), SECTION_ITEM(2);

        private int code = -1;

        private ConnectionStatus(int c) {
            code = c;
        }

        public int getCode() {
            return this.code;
        }
    }

    public String getNormalName() {
        String name = normalName;
        if (name == null) {
            name = "";
        }

        final Pattern p = Pattern.compile("^M\\d{3}-");
        Matcher m = p.matcher(name);
        if (m.find()) {
            String newName = m.replaceAll("");
            name = newName;
        }

        return name;
    }


}
