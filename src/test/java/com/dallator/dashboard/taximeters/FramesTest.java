package com.dallator.dashboard.taximeters;

import com.dallator.dashboard.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The meters' frame rules, read by the models as the connection hands them the bytes. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetEventBus();
    }

    /** A Pulsar frame: STX, command, length, ASCII payload, BCC (XOR of all before it), ETX. */
    static byte[] pulsarFrame(char command, String payload) {
        // Five bytes of framing around the payload: STX, command, length, BCC, ETX.
        byte[] frame = new byte[payload.length() + 5];
        frame[0] = 0x02;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length();
        System.arraycopy(payload.getBytes(StandardCharsets.US_ASCII), 0, frame, 3, payload.length());
        // The BCC byte starts at 0. An empty payload with command 0x44 gives 0x02 ^ 0x44 ^ 0x00 =
        // 0x46.
        for (int i = 0; i < frame.length - 2; i++) frame[frame.length - 2] ^= frame[i];
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    private static void feed(Taximeter meter, byte[] bytes) {
        meter.parseInput(bytes, bytes.length);
    }

    @Test
    public void pulsarTakesFaresFrom16And20ByteFramesWithTheirBcc() {
        Pulsar pulsar = new Pulsar();
        // 'K': 6+2 digits fare, 6+2 taxes, 2+2 extras.
        feed(pulsar, pulsarFrame('K', "00001250" + "00000125" + "0300"));
        assertEquals(12.50f, pulsar.getCurrentFare(), 0.001f);
        assertEquals(1.25f, pulsar.getCurrentTaxes(), 0.001f);
        assertEquals(3.00f, pulsar.getCurrentExtras(), 0.001f);

        // 'h': 6+2 digits fare, 6+2 extras.
        feed(pulsar, pulsarFrame('h', "0012345600000789"));
        assertEquals(1234.56f, pulsar.getCurrentFare(), 0.001f);
        assertEquals(7.89f, pulsar.getCurrentExtras(), 0.001f);

        // A wrong BCC or a payload of another length leaves the fare alone.
        byte[] wrongBcc = pulsarFrame('h', "0000999900000000");
        wrongBcc[wrongBcc.length - 2]++;
        feed(pulsar, wrongBcc);
        // A 12-character payload, not 16, with a correct BCC.
        feed(pulsar, pulsarFrame('h', "000099990000"));
        assertEquals(1234.56f, pulsar.getCurrentFare(), 0.001f);

        // A frame split over two reads.
        byte[] frame = pulsarFrame('h', "0000420000000100");
        // The first read holds the 3 header bytes and 6 payload characters.
        pulsar.parseInput(frame, 9);
        feed(pulsar, Arrays.copyOfRange(frame, 9, frame.length));
        assertEquals(42.00f, pulsar.getCurrentFare(), 0.001f);
        assertEquals(1.00f, pulsar.getCurrentExtras(), 0.001f);
    }

    @Test
    public void recordCg3ReadsBcdValuesLowByteFirstAcrossReads() {
        RecordCG3 meter = new RecordCG3();
        // Noise, then a FARE frame (length counts itself and the command) split over two reads:
        // fare 1234.56, extras 89.99.
        feed(meter, new byte[] {0x7F, 0x15, 8, 0x56, 0x34});
        feed(meter, new byte[] {0x12, (byte) 0x99, (byte) 0x89, 0x00});
        assertEquals(1234.56f, meter.getCurrentFare(), 0.001f);
        assertEquals(89.99f, meter.getCurrentExtras(), 0.001f);
    }
}
