/*
 * Exercises HeadsetCommands' static send queues and packet encoding through a GattClient subclass
 * that records each write. enqueue writes at once when nothing is in flight and queues otherwise.
 * Each processQueue call sends the next queued packet, priority queue first, and drain makes ten
 * such calls.
 */
package com.zaltevio.audio.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bluetooth.le.gatt.GattClient;
import com.zaltevio.audio.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeadsetCommandsTest {
    /** Records each packet as its command id (the real one for 0x8000 packets) and payload. */
    static class Recorder extends GattClient {
        final List<Integer> commands = new ArrayList<>();
        final List<String> payloads = new ArrayList<>();

        @Override
        public void write(int vendor, int command, byte[] payload, int length) {
            // Packets sent as 0x8000 carry the real id in their first two payload bytes, high byte
            // first: 3 then 9 gives 0x0309, recorded as 777.
            commands.add(command == 0x8000 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : command);
            payloads.add(Arrays.toString(Arrays.copyOf(payload, length)));
        }

        @Override
        protected void onPacket(int command, byte[] payload) { }

        @Override
        protected void onClosed(InputStream input) { }

        @Override
        protected void onFailure(String reason) { }
    }

    private final Recorder gatt = new Recorder();

    @Before
    public void reset() {
        HeadsetCommands.clearQueues();
        // The queues and the sending flag are static, so both are reset here. Otherwise a flag
        // left true by an earlier test would make the first enqueue queue instead of writing.
        HeadsetCommands.sending = false;
    }

    private void drain() {
        for (int i = 0; i < 10; i++) {
            HeadsetCommands.processQueue(gatt);
        }
    }

    @Test
    public void queuesSendPriorityFirstOneCommandPerReply() {
        HeadsetCommands.enqueue(gatt, 265, HeadsetCommands.Queue.NORMAL);
        HeadsetCommands.enqueue(gatt, 266, HeadsetCommands.Queue.NORMAL);
        HeadsetCommands.enqueue(gatt, 520, HeadsetCommands.Queue.PRIORITY);
        HeadsetCommands.enqueue(gatt, 258, HeadsetCommands.Queue.UNKNOWN);
        // Only 265 is written; the packet in flight holds the other three back.
        assertEquals(Arrays.asList(265), gatt.commands);
        HeadsetCommands.processQueue(gatt);
        assertEquals(Arrays.asList(265, 520), gatt.commands);
        HeadsetCommands.processQueue(gatt);
        HeadsetCommands.processQueue(gatt);
        // One packet goes out per call: priority 520 before the earlier normal 266. The third call
        // writes nothing, since the UNKNOWN-queue 258 is not sent, and sending ends false.
        assertEquals(Arrays.asList(265, 520, 266), gatt.commands);
        assertFalse(HeadsetCommands.sending);
        HeadsetCommands.enqueue(gatt, 0x2A0, HeadsetCommands.Queue.NORMAL);
        assertEquals(Integer.valueOf(0x2A0), gatt.commands.get(3));
        HeadsetCommands.enqueue(gatt, 0x21A, HeadsetCommands.Queue.NORMAL);
        HeadsetCommands.processQueue(gatt);
        // With nothing in flight, 0x2A0 was written at once. 0x21A, queued behind it, goes out on
        // the next call with an empty payload.
        assertEquals("[]", gatt.payloads.get(4));
    }

    @Test
    public void replaceQueuedKeepsOneCopyAtTheBack() {
        HeadsetCommands.enqueue(gatt, 265, HeadsetCommands.Queue.NORMAL);
        HeadsetCommands.enqueue(gatt, 513, HeadsetCommands.Queue.PRIORITY);
        HeadsetCommands.enqueue(gatt, 520, HeadsetCommands.Queue.PRIORITY);
        HeadsetCommands.enqueue(gatt, 513, HeadsetCommands.Queue.PRIORITY);
        HeadsetCommands.replaceQueued(gatt, 513, HeadsetCommands.Queue.PRIORITY, true);
        drain();
        // The priority queue held 513, 520, 513. replaceQueued with true leaves one 513, behind
        // 520, while 265 had been written at once.
        assertEquals(Arrays.asList(265, 520, 513), gatt.commands);
    }

    @Test
    public void settingsAndNamesAreSentOnlyWithAStoredValue() {
        HeadsetCommands.enqueue(gatt, 265, HeadsetCommands.Queue.NORMAL);
        HeadsetCommands.enqueueWithValue(gatt, 777, HeadsetCommands.Queue.PRIORITY, 1);
        // 265 stays in flight, so the valued commands queue. The second 777 replaces the first, so
        // 777 is sent once, as the id bytes followed by 1, 2 for value 2; value 0 gives 0, 0.
        HeadsetCommands.enqueueWithValue(gatt, 777, HeadsetCommands.Queue.PRIORITY, 2);
        HeadsetCommands.enqueueWithValue(gatt, 774, HeadsetCommands.Queue.PRIORITY, 0);
        HeadsetCommands.enqueueWithValue(gatt, 769, HeadsetCommands.Queue.PRIORITY, "Short");
        drain();
        HeadsetCommands.enqueue(gatt, 265, HeadsetCommands.Queue.NORMAL);
        HeadsetCommands.enqueueWithValue(gatt, 769, HeadsetCommands.Queue.PRIORITY, "Fourteen bytes");
        HeadsetCommands.enqueue(gatt, 769, HeadsetCommands.Queue.NORMAL);
        drain();
        assertEquals(Arrays.asList(265, 777, 774, 769, 265, 769, 769), gatt.commands);
        assertEquals("[3, 9, 1, 2]", gatt.payloads.get(1));
        assertEquals("[3, 6, 0, 0]", gatt.payloads.get(2));
        // "Short" fits in one packet: 3, 1, then 17, its length 5, its bytes and zero padding. The
        // 14-byte name is split into "Fourteen byt" with third byte 33 and "es" with 49. Only
        // these two 769 packets appear, though 769 was enqueued twice.
        assertEquals("[3, 1, 17, 5, 83, 104, 111, 114, 116, 0, 0, 0, 0, 0, 0, 0, 0]", gatt.payloads.get(3));
        assertEquals("[3, 1, 33, 12, 70, 111, 117, 114, 116, 101, 101, 110, 32, 98, 121, 116]", gatt.payloads.get(5));
        assertEquals("[3, 1, 49, 2, 101, 115, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", gatt.payloads.get(6));
        assertEquals("Fourteen bytes", HeadsetCommands.lastName);
    }

    @Test
    public void levelsGoOutAsOnePacketPerBandInSixtiethsAroundTen() {
        HeadsetCommands.sendLevels(gatt, new ArrayList<>(Arrays.asList(12, 7, 10, 20, 0)));
        assertEquals(Arrays.asList(0x21A, 0x21A, 0x21A, 0x21A, 0x21A), gatt.commands);
        // Each band's value is (level − 10) × 60 as a signed big-endian pair, while the second
        // byte steps by 16 from 18. So 12 gives 0, 120; 7 gives −180, or −1, 76; 20 gives 2, 88; 0
        // gives −3, −88. All five are recorded without any processQueue call.
        assertEquals(Arrays.asList("[1, 18, 0, 120, 0]", "[1, 34, -1, 76, 0]", "[1, 50, 0, 0, 0]",
                "[1, 66, 2, 88, 0]", "[1, 82, -3, -88, 0]"), gatt.payloads);
    }

    @Test
    public void nameRepliesRequestTheNextPartBySource() {
        DeviceInfo device = new DeviceInfo();
        assertFalse(HeadsetCommands.handleNameResponse(gatt, 33030, device, new byte[] {0, 2}));
        assertTrue(HeadsetCommands.handleNameResponse(gatt, 33030, device, new byte[] {0, 0}));
        assertTrue(HeadsetCommands.handleNameResponse(gatt, 33030, device, new byte[] {0, 3}));
        assertTrue(HeadsetCommands.handleNameResponse(gatt, 33031, device, new byte[] {0, 'M', '1'}));
        assertFalse(HeadsetCommands.handleNameResponse(gatt, 33032, device, new byte[] {0, '2', '3'}));
        assertFalse(HeadsetCommands.handleNameResponse(gatt, 33028, device, new byte[] {0, 1}));
        // Source byte 2 gives false and sends nothing; source 0 sends 259 and source 3 sends 263.
        // The first name part sends 264, and the second ends with false. The raw name joins "M1"
        // and "23", each without its leading byte.
        assertEquals(Arrays.asList(259, 263, 264), gatt.commands);
        assertEquals("M123", device.getRawName());

        device.nameSource = DeviceInfo.NameSource.USE_CUSTOM_NAME_ONE;
        assertFalse(HeadsetCommands.handleNameResponse(gatt, 33031, device, new byte[] {0, 'X'}));
        // With nameSource USE_CUSTOM_NAME_ONE, a name part gets false and sends nothing.
        assertEquals(3, gatt.commands.size());
    }

    @Test
    public void peerNameRepliesQueueTheNextPartBySource() {
        DeviceInfo device = new DeviceInfo();
        HeadsetCommands.enqueue(gatt, 520, HeadsetCommands.Queue.NORMAL);
        assertTrue(HeadsetCommands.handleCustomNameResponse(gatt, 33285, device, new byte[] {0, 0}));
        assertTrue(HeadsetCommands.handleCustomNameResponse(gatt, 33285, device, new byte[] {0, 3}));
        assertTrue(HeadsetCommands.handleCustomNameResponse(gatt, 33286, device, new byte[] {0, 'M', '0'}));
        assertFalse(HeadsetCommands.handleCustomNameResponse(gatt, 33287, device, new byte[] {0, '2', '3'}));
        assertFalse(HeadsetCommands.handleCustomNameResponse(gatt, 33281, device, new byte[] {0}));
        drain();
        // 520 stays in flight, so 515, 518 and 519, requested by the three true replies, are
        // queued and appear only after drain. normalName joins "M0" and "23".
        assertEquals(Arrays.asList(520, 515, 518, 519), gatt.commands);
        assertEquals("M023", device.normalName);
    }
}
