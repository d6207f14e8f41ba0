/*
 * Helpers for card reader data: getEncryptedCardData cuts a key serial number and two encrypted
 * track blocks out of a raw frame, reading the offsets from its hex form made by
 * getHexStringFromBytes. getCardNumber takes the number out of track 2 text.
 */
package com.dallator.dashboard.utils;

import android.util.Log;

import us.fatehi.magnetictrack.bankcard.Track2;

public class CardParserUtils {

    private static final String TAG = CardParserUtils.class.getName();

    /**
     * Get card encrypted data
     *
     * @param data The data from the reader
     * @return an array containing the ksn, track1 and track2 if the card is an encrypted card, otherwise null.
     */
    public static String[] getEncryptedCardData(byte[] data) {
        // Stays null for a null, empty or non-matching frame, and when any step throws, for
        // example when an offset runs past a short frame.
        String[] encryptedData = null;
        try {
            if (data == null || data.length == 0) return encryptedData;
            // Two hex characters stand for one byte, so characters 6-8 are byte 3 and characters
            // 10-14 are bytes 5 and 6.
            String s = getHexStringFromBytes(data);
            if (s.substring(6, 8).equalsIgnoreCase("80")) {
                // Takes 20 hex characters, that is 10 bytes, ending 3 bytes before the end of the
                // frame.
                String ksn = s.substring(s.length() - 26, s.length() - 6);
                int unencTrack1Len = Integer.parseInt(s.substring(10, 12), 16);
                int unencTrack2Len = Integer.parseInt(s.substring(12, 14), 16);

                byte encTrack1[] = new byte[CardParserUtils.roundUp(unencTrack1Len, 8)];
                byte encTrack2[] = new byte[CardParserUtils.roundUp(unencTrack2Len, 8)];
                // Blocks start at byte 10 plus both clear lengths, each rounded up to a multiple
                // of 8. With lengths 37 and 20, track1 is 40 bytes from byte 67 and track2 is 24
                // bytes from byte 107.
                System.arraycopy(data, 10 + unencTrack1Len + unencTrack2Len, encTrack1, 0, encTrack1.length);
                System.arraycopy(data, 10 + unencTrack1Len + unencTrack2Len + encTrack1.length, encTrack2, 0, encTrack2.length);

                String enc_track1 = getHexStringFromBytes(encTrack1);
                // A clear length of 0 makes an empty block, which converts to null.
                String enc_track2 = getHexStringFromBytes(encTrack2);

                encryptedData = new String[]{ksn, enc_track1, enc_track2};
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return encryptedData;
    }

    /**
     * Returns the trimmed text between the first ';' and the first '=', or null if Track2.from
     * gives null or either character is missing.
     */
    public static String getCardNumber(String t2Data) {
        String cardData = null;
        Track2 track2 = Track2.from(t2Data);
        if (track2 == null) {
            cardData = null;
        } else {
            String trackData = track2.getRawData();
            if (trackData.contains(";") && trackData.contains("=")) {
                cardData = trackData.substring(trackData.indexOf(";") + 1, trackData.indexOf("=")).trim();
            }
        }
        return cardData;
    }

    /**
     * Each byte is masked to 0-255 and zero-padded, so byte -1 gives "ff" and 5 gives "05". An
     * empty array gives null.
     */
    public static String getHexStringFromBytes(byte[] bytes) {
        String data = null;
        if (bytes.length <= 0) return data;

        StringBuilder s = new StringBuilder();
        String section;
        for (int i = 0, len = bytes.length; i < len; i++) {
            section = Integer.toHexString((0xFF & bytes[i]));
            if (section.length() == 1) {
                section = "0" + section;
            }
            s.append(section);
        }
        return s.toString();
    }

    private static int roundUp(int value, int size) {
        return (int) (Math.ceil((double) value / size) * size);
    }
}
