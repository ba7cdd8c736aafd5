/*
 * Builds and sends vendor command frames to a headset over a GattClient, and reads its replies
 * into a DeviceInfo. Outgoing command ids wait in two static lists, and processQueue sends one id
 * per call, always taking from the priority list first. Ids named by isImmediate go to sendPacket,
 * and all others go to dispatchCommand, which writes a four-byte header from buildPayload to
 * handle 0x8000. Values that a command needs are stored by enqueueWithValue and used up when that
 * command is dispatched. For the ids requested here, the reply id is the request id plus 0x8000,
 * as with 262 and 33030, and some replies send follow-up requests, so a name is read as a chain of
 * requests and replies.
 */
package com.zaltevio.audio.equalizer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.bluetooth.le.gatt.GattClient;
import com.bluetooth.util.convert.ByteConverter;
import com.zaltevio.audio.device.DeviceInfo;

public class HeadsetCommands {

    /**
     * Holds the last name passed to sendName. It is set before encoding, so it changes even when
     * encoding fails.
     */
    public static String lastName = "";
    public static DeviceInfo device;

    /**
     * Command ids in send order. processQueue serves every priority entry before any normal one,
     * and an id may appear more than once unless it was queued through replaceQueued with replace
     * set.
     */
    static ArrayList<Integer> priorityQueue = new ArrayList<>();
    static ArrayList<Integer> normalQueue = new ArrayList<>();
    /**
     * True from the first processQueue call that sends something until a call finds both lists
     * empty. While it is true, enqueue only adds, so the next id goes out only on a later
     * processQueue call.
     */
    static Boolean sending = false;
    static Object lock = new Object();
    /**
     * Values keyed by command id, read and removed by dispatchCommand. A newer value for the same
     * id replaces the older one.
     */
    private static Map<Integer, Object> pendingValues = new HashMap<Integer, Object>();

    public static Boolean isNameCommand(int command) {
        if (command == 33027 || command == 33030 || command == 33031 ||
                command == 33032) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reply 33025 drops its leading byte, and trim removes the zero pad and any blanks before the
     * text is stored as alias. Other ids leave device unchanged and return false.
     */
    public static Boolean parseDeviceName(int command, DeviceInfo device, byte[] data) {
        Boolean change = false;
        switch(command) {
            case 33025:
                byte[] result = HeadsetUtils.shiftBytes(data);
                String modelName = new String(result);
                device.alias = modelName.trim();
                change = true;
                break;

        }
        return change;
    }

    /**
     * Returns true only when it has sent a follow-up request: for 33030 with a known source, and
     * for 33031 when the source is USE_CUSTOM_NAME_TWO. Replies 33027 and 33032 update the name
     * but return false.
     */
    public static Boolean handleNameResponse(GattClient gatt, int handle, DeviceInfo device, byte[] data) {
        Boolean change = false;
        if (!isNameCommand(handle)) {
            return change;
        }

        byte[] shifted;
        if (handle == 33030) {
            // Byte 1 selects the source: 0 for normal, 1 for the first custom name, 3 for the
            // second. Any other value keeps the previous nameSource, and the branch below acts on
            // that older value.
            int value = ByteConverter.toInt(data, 1, 1, false);
            if (value == 0) {
                device.nameSource = DeviceInfo.NameSource.USE_NORMAL_NAME;
            } else if (value == 1) {
                device.nameSource = DeviceInfo.NameSource.USE_CUSTOM_NAME_ONE;
            } else if (value == 3) {
                device.nameSource = DeviceInfo.NameSource.USE_CUSTOM_NAME_TWO;
            }
            // Follow-ups go straight to dispatchCommand and skip the queues: 259 for the normal
            // name, 263 for a custom one. If nameSource is unset or some other value, nothing is
            // sent.
            if (device.nameSource == DeviceInfo.NameSource.USE_NORMAL_NAME) {
                requestName(gatt);
            } else if (device.nameSource == DeviceInfo.NameSource.USE_CUSTOM_NAME_ONE || device.nameSource == DeviceInfo.NameSource.USE_CUSTOM_NAME_TWO) {
                requestCustomName(gatt);
            } else {
                return false;
            }
            change = true;
        } else if (handle == 33027) {
            shifted = HeadsetUtils.shiftBytes(data);
            String modelName = new String(shifted);
            device.setRawName(modelName.trim());
        } else if (handle == 33031) {
            shifted = HeadsetUtils.shiftBytes(data);
            String modelName = new String(shifted);
            device.setRawName(modelName.trim());
            // The second custom source needs a tail: 264 is requested, and its reply 33032 is
            // appended to the raw name stored here.
            if (device.nameSource == DeviceInfo.NameSource.USE_CUSTOM_NAME_TWO) {
                requestNameTail(gatt);
                change = true;
            }
        } else if (handle == 33032) {
            shifted = HeadsetUtils.shiftBytes(data);
            String modelName = new String(shifted);
            // The tail is joined with no separator, so "Studio" plus "Mix" gives "StudioMix".
            device.setRawName(device.getRawName() + modelName.trim());
        }
        return change;
    }

    /**
     * Leaves sending and any stored pendingValues as they are.
     */
    public static void clearQueues() {
        normalQueue.clear();
        priorityQueue.clear();
    }

    public static void requestModel(GattClient gatt) {
        dispatchCommand(gatt, 257);
    }

    public static void sendCommand(GattClient gatt, int command) {
        gatt.sendValue(command);
    }

    /**
     * An UNKNOWN queue drops the command. A send starts here only when none is in progress.
     */
    public static void enqueue(GattClient gatt, int command, Queue queue) {
        if (queue == Queue.NORMAL) {
            normalQueue.add(command);
        } else if (queue == Queue.PRIORITY) {
            priorityQueue.add(command);
        } else {
            return;
        }
        if (sending == false) {
            processQueue(gatt);
        }
    }

    /**
     * With replace set, every copy of command is removed from the chosen list before one copy is
     * added at the end. remove gets the int index from indexOf, not the value.
     */
    public static void replaceQueued(GattClient gatt, int command, Queue queue, Boolean replace) {
        if (replace) {
            synchronized (lock) {
                if (queue == Queue.NORMAL) {
                    while (normalQueue.indexOf(command) >= 0) {
                        normalQueue.remove(normalQueue.indexOf(command));
                    }
                } else if (queue == Queue.PRIORITY) {
                    while (priorityQueue.indexOf(command) >= 0) {
                        priorityQueue.remove(priorityQueue.indexOf(command));
                    }
                }
            }
        }
        enqueue(gatt, command, queue);
    }

    /**
     * The value must be an Integer for 774 and 777 and a String for 769, because dispatchCommand
     * casts it. For other ids the entry is never read and stays stored.
     */
    public static void enqueueWithValue(GattClient gatt, int command, Queue queue, Object value) {
        pendingValues.put(command, value);
        replaceQueued(gatt, command, queue, true);
    }

    /**
     * These command ids map to dedicated client calls; 0x29a always sends the fixed payload {1,
     * 1}, and other ids write the given data. Callers from processQueue pass an empty payload.
     */
    private static void sendPacket(GattClient gatt, int command, byte[] data)  {
        if (command == 0x2A0) {
            sendStart(gatt);
        } else if (command == 0x294) {
            sendStop(gatt);
        } else if (command == 0x220) {
            sendFlag(gatt, true);
        } else if (command == 0x214) {
            sendCommand(gatt, 1);
        } else if (command == 0x29a ) {
            byte[] data2 = new byte[]{1,1};
            gatt.write(GattClient.VENDOR, command, data2, data2.length);
        } else {
            // From processQueue this writes an empty payload. sendLevels passes its five-byte band
            // frame here under 0x21A.
            gatt.write(GattClient.VENDOR, command, data, data.length);
        }
    }

    public static void sendStart(GattClient gatt) {
        gatt.start();
    }

    public static void sendStop(GattClient gatt) {
        gatt.stop();
    }

    public static void sendFlag(GattClient gatt, Boolean setting) {
        gatt.setFlag(setting);
    }

    // Names longer than 12 bytes are split over two frames.
    private static void sendName(GattClient gatt, String name) {
        // Header from buildPayload(769) is 0x03, 0x01, 0, 0. Byte 2 is then set to the frame kind,
        // and byte 3 to the count of name bytes in that frame.
        byte[] data = buildPayload(769);
        try {
            lastName = name;
            // Lengths count UTF-8 bytes, not characters, so a 12-character name with accented
            // letters takes the two-frame path.
            byte[] nameString = name.getBytes("UTF-8");
            // Example: a 20-byte name goes out as a 0x21 frame with 12 bytes, then a 0x31 frame
            // with the other 8. A name of up to 12 bytes fits one 0x11 frame.
            if (nameString.length <= 12) {
                data[0x02] = (byte) 0x11;
                data[0x03] = (byte) nameString.length;
                sendFrame(gatt, data, nameString);
            } else {
                int later = nameString.length - 12;
                data[0x02] = (byte) 0x21;
                data[0x03] = (byte) 12;
                sendFrame(gatt, data, Arrays.copyOf(nameString, 12));

                // The header array is reused here, but sendFrame has already copied the first
                // frame into its own buffer.
                data[0x02] = (byte) 0x31;
                data[0x03] = (byte) later;
                sendFrame(gatt, data, Arrays.copyOfRange(nameString, 12, nameString.length));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one 0x21A frame per band straight away, without the queues. values needs at least five
     * entries, and 10 maps to zero.
     */
    public static void sendLevels(GattClient gatt, ArrayList<Integer> values) {
        byte[] data = new byte[] {
                0x01, 0x00, 0x00, 0x00, 0x00
        };
        byte[] bands = new byte[] {
                0x12, 0x22, 0x32, 0x42, 0x52
        };
        for (int i = 0; i < 5; i++) {
            data[1] = bands[i];
            // Level 12 gives 60 * 2 = 120, sent as 0x00 0x78. Level 5 gives -300, whose low two
            // bytes, 0xFE 0xD4, are its 16-bit two's complement. The int's upper two bytes are
            // dropped.
            Integer modVal = Double.valueOf(60.0 * (values.get(i) - 10)).intValue();
            ByteBuffer b = ByteBuffer.allocate(0x4);
            b.putInt(modVal);

            data[2] = b.array()[0x2];
            data[3] = b.array()[0x3];
            sendPacket(gatt, 0x21A, data);
        }
    }

    /**
     * Frame is the header, then the data, then zero padding up to 12 + header length bytes, with
     * one more byte when the data length is odd. A 4-byte header with 5 data bytes gives 17 bytes,
     * of which bytes 9 to 16 are zero.
     */
    private static void sendFrame(GattClient gatt, byte[] header, byte[] data) {
        Integer size = 12 + header.length;
        if (data.length % 2 == 1) {
            size = size + 1;
        }
        byte[] send = new byte[size];
        for (int i = 0; i < header.length + data.length; i++) {
            send[i] = (i < header.length ? header[i] : data[i - header.length]);
        }
        gatt.write(GattClient.VENDOR, 0x8000, send, send.length);
    }

    /**
     * Reply ids that handleCustomNameResponse accepts.
     */
    public static Boolean isCustomNameCommand(int command) {
        if (command == 33283 || command == 33285 || command == 33286
                || command == 33287) {
            return true;
        } else {
            return false;
        }
    }

    public static Boolean parseBatteryLevel(int command, DeviceInfo device, byte[] data) {
        Boolean change = false;
        switch(command) {
            case 33028:
                // Reads the single byte at offset 1 through ByteConverter, skipping byte 0.
                device.batteryLevel = ByteConverter.toInt(data, 1, 1, false);
                change = true;
                break;
        }
        return change;
    }

    /**
     * Follows handleNameResponse but writes nameSourceOverride and normalName. Its follow-ups 515,
     * 518 and 519 go on the priority queue, so they are sent in queue order ahead of normal
     * commands.
     */
    public static Boolean handleCustomNameResponse(GattClient gatt, int handle, DeviceInfo device, byte[] data) {
        Boolean change = false;
        if (!isCustomNameCommand(handle)) {
            return change;
        }

        byte[] shifted;
        if (handle == 33285) {
            int value = ByteConverter.toInt(data, 1, 1, false);
            if (value == 0) {
                device.nameSourceOverride = DeviceInfo.NameSource.USE_NORMAL_NAME;
            } else if (value == 1) {
                device.nameSourceOverride = DeviceInfo.NameSource.USE_CUSTOM_NAME_ONE;
            } else if (value == 3) {
                device.nameSourceOverride = DeviceInfo.NameSource.USE_CUSTOM_NAME_TWO;
            }
            if (device.nameSourceOverride == DeviceInfo.NameSource.USE_NORMAL_NAME) {
                enqueue(gatt, 515, Queue.PRIORITY);
            } else if (device.nameSourceOverride == DeviceInfo.NameSource.USE_CUSTOM_NAME_ONE || device.nameSourceOverride == DeviceInfo.NameSource.USE_CUSTOM_NAME_TWO) {
                enqueue(gatt, 518, Queue.PRIORITY);
            } else {
                return false;
            }
            change = true;
        } else if (handle == 33283) {
            shifted = HeadsetUtils.shiftBytes(data);
            String modelName = new String(shifted);
            device.normalName = modelName.trim();
        } else if (handle == 33286) {
            shifted = HeadsetUtils.shiftBytes(data);
            String modelName = new String(shifted);
            device.normalName = modelName.trim();
            if (device.nameSourceOverride == DeviceInfo.NameSource.USE_CUSTOM_NAME_TWO) {
                enqueue(gatt, 519, Queue.PRIORITY);
                change = true;
            }
        } else if (handle == 33287) {
            shifted = HeadsetUtils.shiftBytes(data);
            String modelName = new String(shifted);
            // The tail is joined with no separator.
            device.normalName = device.normalName + modelName.trim();
        }
        return change;
    }

    public static void requestBatteryLevel(GattClient gatt) {
        dispatchCommand(gatt, 260);
    }

    // Commands 774, 777 and 769 are only sent when a value was stored for them first.
    private static void dispatchCommand(GattClient gatt, int command) {
        if (command == 774 || command == 777) {
            byte[] payload = buildPayload(command);
            Integer value = (Integer) pendingValues.get(command);
            // Without a stored value, nothing is written for this dispatch.
            if (value != null) {
                pendingValues.remove(command);
                byte[] data = null;
                if (command == 774) {
                    data = HeadsetUtils.encodeValue(value);
                } else if (command == 777) {
                    data = HeadsetUtils.encodeSetting(value);
                }
                // The encoded two bytes fill header bytes 2 and 3. For example, 774 with value 5
                // gives 0x03, 0x06, 0x01, 0x05.
                payload[0x02] = data[0x00];
                payload[0x03] = data[0x01];
                gatt.write(GattClient.VENDOR, 0x8000, payload, payload.length);
            }
        } else if (command == 769) {
            String stringValue = (String) pendingValues.get(command);
            if (stringValue != null) {
                pendingValues.remove(command);
                sendName(gatt, stringValue);
            }
        } else {
            // Any other id goes out as its bare four-byte header, so 262 is sent as 0x01, 0x06,
            // 0x00, 0x00.
            byte[] data = buildPayload(command);
            gatt.write(GattClient.VENDOR, 0x8000, data, data.length);
        }
    }

    /**
     * Ids that processQueue hands to sendPacket instead of dispatchCommand. 0x21A reaches
     * sendPacket's generic write.
     */
    private static Boolean isImmediate(int command) {
        if (command == 0x2A0 || command == 0x220 || command == 0x29a ||
                command == 0x21A || command == 0x294 || command == 0x214) {
            return true;
        }
        return false;
    }

    public static Boolean parseModelName(int command, DeviceInfo device, byte[] data) {
        Boolean change = false;
        switch(command) {
            case 33281:
                byte[] result = HeadsetUtils.shiftBytes(data);
                String modelName = new String(result);
                // Reply 33281 is stored as serial, after the same byte shift and trim.
                device.serial = modelName.trim();
                change = true;
                break;

        }
        return change;
    }

    /**
     * Under lock, sends at most one id per call: the head of the priority list, or else the head
     * of the normal list. sending stays true after a send and becomes false only when both lists
     * are empty.
     */
    public static void processQueue(GattClient gatt) {
        synchronized (lock) {
            sending = true;
            if (!priorityQueue.isEmpty()) {
                Integer command = priorityQueue.get(0);
                priorityQueue.remove(0);
                if (!isImmediate(command)) {
                    dispatchCommand(gatt, command);
                } else {
                    sendPacket(gatt, command, new byte[0]);
                }
            } else if (!normalQueue.isEmpty()) {
                Integer command = normalQueue.get(0);
                normalQueue.remove(0);
                if (!isImmediate(command)) {
                    dispatchCommand(gatt, command);
                } else {
                    sendPacket(gatt, command, new byte[0]);
                }
            } else {
                sending = false;
            }
        }
    }

    public static Boolean parsePeerBatteryLevel(int command, DeviceInfo device, byte[] data) {
        Boolean change = false;
        switch(command) {
            case 33284:
                // Reply 33284 is read from offset 1 as the peer's battery level.
                device.peerBatteryLevel = ByteConverter.toInt(data, 1, 1, false);
                change = true;
                break;

        }
        return change;
    }

    public static void requestNameSource(GattClient gatt) {
        dispatchCommand(gatt, 262);
    }

    // Four-byte header with the command id in the first two bytes.
    private static final byte[] buildPayload(int command) {
        byte[] data = new byte[2*2];
        // Shifting left by 16 drops any bits above the low 16, so only command & 0xFFFF is sent,
        // big-endian, and bytes 2 and 3 stay zero.
        int temp = command << 16;
        data[0] = (byte)(temp >>> 24);
        data[1] = (byte)(temp >>> 16);
        data[2] = (byte)(temp >>> 8);
        data[3] = (byte)temp;
        return data;
    }

    public static void requestName(GattClient gatt) {
        dispatchCommand(gatt, 259);
    }

    public static void requestNameTail(GattClient gatt) {
        dispatchCommand(gatt, 264);
    }

    public static void requestCustomName(GattClient gatt) {
        dispatchCommand(gatt, 263);
    }

    public enum Queue {
        UNKNOWN(-1), NORMAL (0), PRIORITY(1);

        private int value = -1;

        Queue(int value) {
            this.value = value;
        }
    };
}
