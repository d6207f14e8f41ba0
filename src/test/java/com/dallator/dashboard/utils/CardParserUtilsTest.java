package com.dallator.dashboard.utils;

import org.junit.Test;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;

/**
 * The swipe is built from known parts, so the expected KSN and encrypted tracks can be read
 * straight off the sequences handed in.
 */
public class CardParserUtilsTest {
    /** An encrypted card as the reader hands it over: clear tracks of 9 and 7 bytes, so encrypted ones of 16 and 8. */
    public static final byte[] SWIPE = encryptedSwipe("%B4000^X?", ";4000=?", sequence(0xA0, 16), sequence(0xB0, 8), sequence(0xC0, 10));

    /**
     * The reader's record of an encrypted card: a 10-byte header (byte 3 is 0x80, bytes 5 and 6 the clear track
     * lengths), the clear tracks, the encrypted tracks (each in 8-byte blocks), the 10-byte KSN and 3 trailing bytes.
     */
    private static byte[] encryptedSwipe(String track1, String track2, byte[] enc1, byte[] enc2, byte[] ksn) {
        // The lengths are cast to one byte each: 9 and 7 here, and a track over 255 characters
        // would wrap.
        byte[] header = {2, 0, 0, (byte) 0x80, 0x3F, (byte) track1.length(), (byte) track2.length(), 0, 0, 0};
        // Sized exactly: 10 + 9 + 7 + 16 + 8 + 10 + 3 = 63 bytes for SWIPE, so a part longer than
        // its length overflows the buffer and throws.
        return ByteBuffer.allocate(header.length + track1.length() + track2.length() + enc1.length + enc2.length + ksn.length + 3)
                .put(header).put(track1.getBytes()).put(track2.getBytes()).put(enc1).put(enc2).put(ksn).put(new byte[]{0x5A, 0, 3})
                .array();
    }

    private static byte[] sequence(int first, int count) {
        byte[] bytes = new byte[count];
        // The cast keeps the low 8 bits, so sequence(0xA0, 16) gives 0xA0 to 0xAF.
        for (int i = 0; i < count; i++) bytes[i] = (byte) (first + i);
        return bytes;
    }

    @Test
    public void anEncryptedSwipeGivesItsKsnAndEncryptedTracks() {
        // Expected order is KSN, track 1, then track 2, each as lowercase hex with two digits per
        // byte: the 10 KSN bytes give 20 digits.
        assertArrayEquals(new String[]{"c0c1c2c3c4c5c6c7c8c9", "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf", "b0b1b2b3b4b5b6b7"},
                CardParserUtils.getEncryptedCardData(SWIPE));
    }
}
