package headset;

import com.bluetooth.le.gatt.GattClient.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the headset, a device: answers every command the app sends over a link from its own
 * state, which set commands change and get commands read. A reply's command id is the command's
 * id | 0x8000 and its payload a status byte (0, success) then the data.
 */
public class Headset {
    public int battery = 80;
    public String model = "ZT-324";
    public String name = "M324-Zaltevio Pro";
    public int nameSource = 0;
    public String firmware = "1.2.3";
    public int[] lowBatteryPrompt = {1, 1};
    public int[] autoPowerOff = {1, 2};
    public int userEq = 0;
    public int eqControl = 0;
    public final int[] gains = new int[5];

    /** The share tab's peer: 0 idle, 1 connected, 2 connecting. */
    public volatile int peerState = 0;
    public volatile boolean searching;
    public String peerSerial = "ZT-023";
    public String peerName = "M023-Friend";
    public int peerNameSource = 0;
    public int peerBattery = 60;

    /** Every command received, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();

    private OutputStream link;
    private final ByteArrayOutputStream pendingName = new ByteArrayOutputStream();

    /** Serves the link whose app side writes to fromApp and reads from toApp. */
    public void attach(final InputStream fromApp, final OutputStream toApp) {
        link = toApp;
        Thread session = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Packet packet;
                    while ((packet = Packet.read(fromApp)) != null) {
                        answer(packet, toApp);
                    }
                    toApp.close();
                } catch (IOException e) {
                    // the app closed the link
                }
            }
        }, "Headset");
        session.setDaemon(true);
        session.start();
    }

    /** Closes the headset's end of the link, as switching it off would. */
    public void close() throws IOException {
        link.close();
    }

    private void answer(Packet packet, OutputStream toApp) throws IOException {
        byte[] in = packet.payload;
        int command = packet.command;
        if (command == 0x8000) {
            command = ((in[0] & 0xFF) << 8) | (in[1] & 0xFF);
        }
        received.add(command);
        byte[] data = reply(command, in);
        if (data == null) {
            return;
        }
        byte[] payload = new byte[data.length + 1];
        System.arraycopy(data, 0, payload, 1, data.length);
        toApp.write(new Packet(packet.vendor, command | 0x8000, payload).toBytes());
        toApp.flush();
    }

    /** The reply's data after the status byte, or null for no reply yet. */
    private synchronized byte[] reply(int command, byte[] in) {
        switch (command) {
            case 0x0104: return new byte[] {(byte) battery};
            case 0x0101: return text(model);
            case 0x0106: return new byte[] {(byte) nameSource};
            case 0x0103: return text(name);
            case 0x0107: return firstPart(name, nameSource);
            case 0x0108: return rest(name);
            case 0x0102: return text(firmware);
            case 0x0109: return bytes(lowBatteryPrompt);
            case 0x010A: return bytes(autoPowerOff);
            case 0x0309: lowBatteryPrompt = new int[] {in[2], in[3]}; break;
            case 0x0306: autoPowerOff = new int[] {in[2], in[3]}; break;
            case 0x0301: return rename(in);
            case 0x0208: return new byte[] {(byte) heartbeat()};
            case 0x0307: searching = true; break;
            case 0x030A: searching = false; if (peerState == 2) peerState = 0; break;
            case 0x030C: searching = false; peerState = 0; break;
            case 0x0201: return text(peerSerial);
            case 0x0204: return new byte[] {(byte) peerBattery};
            case 0x0205: return new byte[] {(byte) peerNameSource};
            case 0x0203: return text(peerName);
            case 0x0206: return firstPart(peerName, peerNameSource);
            case 0x0207: return rest(peerName);
            case 0x02A0: return new byte[] {(byte) userEq};
            case 0x0220: userEq = in[0]; break;
            case 0x0294: return new byte[] {(byte) eqControl};
            case 0x0214: eqControl = in[0]; break;
            case 0x021A: gains[((in[1] & 0xFF) >> 4) - 1] = (short) (((in[2] & 0xFF) << 8) | (in[3] & 0xFF)); break;
            default: break;
        }
        return new byte[0];
    }

    /** A search that runs finds a peer: connecting first, connected at a later heartbeat. */
    private int heartbeat() {
        if (searching && peerState == 0) {
            peerState = 2;
        } else if (peerState == 2) {
            peerState = 1;
            searching = false;
        }
        return peerState;
    }

    /** A name in one frame (0x11) or two (0x21 then 0x31): byte 3 the length, then UTF-8 bytes. */
    private byte[] rename(byte[] in) {
        if (in[2] != 0x31) {
            pendingName.reset();
        }
        pendingName.write(in, 4, in[3]);
        if (in[2] == 0x21) {
            return null;
        }
        name = new String(pendingName.toByteArray(), StandardCharsets.UTF_8);
        nameSource = pendingName.size() > 12 ? 3 : 1;
        pendingName.reset();
        return new byte[0];
    }

    /** A long name's first part: its first 12 bytes when it comes in two parts (name source 3). */
    private static byte[] firstPart(String text, int source) {
        byte[] all = text(text);
        return source == 3 ? Arrays.copyOf(all, Math.min(12, all.length)) : all;
    }

    private static byte[] rest(String text) {
        byte[] all = text(text);
        return Arrays.copyOfRange(all, Math.min(12, all.length), all.length);
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bytes(int[] values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
