package com.dallator.dashboard.taximeters;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;

/**
 * Frame: command byte (0x15 fare, 0x0b end fare), a length byte, then length minus 2 payload
 * bytes. There is no checksum.
 */
public class RecordCG3 extends Taximeter {

    // Static initializer to register the taximeter
    static {
        Taximeter.register(RecordCG3.class);
    }

    private static final String TAG = Taximeter.class.getName();

    // Internal states and commands
    private enum States {
        COMMAND,
        LENGTH,
        PAYLOAD
    }
    private States state = States.COMMAND;
    private enum Commands {
        NONE,
        FARE,
        END_FARE
    }
    private Commands command = Commands.NONE;
    private int commandLength = 0;
    private ByteArrayOutputStream payload;

    /**
     * Return a float value from the 3 BCD bytes passed as parameters
     * @param byte1 High-order byte
     * @param byte2 Medium-order byte
     * @param byte3 Low-order byte (fraction)
     * @return float value
     */
    private float getValue(byte byte1, byte byte2, byte byte3) {
        // Packed BCD, with each byte printed as two hex digits. Example: 0x01, 0x23, 0x45 gives
        // "0123.45", which is 123.45. A string that does not parse yields 0.
        float value = 0;

        try {
            String s = String.format("%s%s.%s",
                    String.format("%02X", byte1),
                    String.format("%02X", byte2),
                    String.format("%02X", byte3)
            );

            value = Float.parseFloat(s);
        } catch (NumberFormatException e) {}

        return value;
    }

    /**
     * This commands processes input frames received from the taximeter
     * @param input Input buffer
     * @param size Buffer size
     */
    @Override
    public void parseInput(byte[] input, int size) {
        if (size < 1) return;

        try {
            for (int i = 0; i < size; i++) {
                byte byte_in = input[i];

                switch (state) {
                    // Input only processes the Fare and End Fare commands,
                    // the rest are just ignored
                    case COMMAND:
                        // Any other byte is skipped while waiting for a command.
                        if (byte_in == (byte) 0x15) {
                            command = Commands.FARE;
                            state = States.LENGTH;
                        }
                        else if (byte_in == (byte) 0x0b) {
                            command = Commands.END_FARE;
                            state = States.LENGTH;
                        }
                        break;
                    case LENGTH:
                        // byte is signed, so lengths 1..127 are accepted.
                        if (byte_in > 0) {
                            commandLength = byte_in;
                            state = States.PAYLOAD;
                            // The length counts two bytes beyond the payload. Example: length 8
                            // means 6 payload bytes. A length of 1 or 2 still consumes one payload
                            // byte before parsing.
                            payload = new ByteArrayOutputStream(Math.max(commandLength - 2, 0));
                        }
                        else {
                            state = States.COMMAND;
                        }
                        break;
                    case PAYLOAD:
                        if (payload != null) {
                            payload.write(byte_in);
                            // Once the payload reaches the received length minus 2 bytes,
                            // parse it and wait for the next command
                            if (payload.size() >= commandLength - 2) {
                                // parsePayload reads command, so the command is reset only
                                // afterwards.
                                parsePayload(payload.toByteArray());

                                state = States.COMMAND;
                                command = Commands.NONE;
                                commandLength = 0;
                                try {
                                    payload.reset();
                                    payload.close();
                                } catch (IOException exception) {
                                    exception.printStackTrace();
                                }
                                payload = null;
                            }
                        }
                        break;
                }
            }
        }
        catch (BufferOverflowException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * This command process the payload received for the desired commands (fare and end fare)
     * @param data Payload received
     */
    public void parsePayload(byte[] data) {
        // When the received command corresponds to "Fare", it parses the data into "currentFare"
        // and "currentExtras" and posts the fare update
        if (command == Commands.FARE && data.length >= 6) {
            // The bytes arrive low-order first, so data[2] is the high-order BCD byte.
            currentFare = getValue(data[2],data[1],data[0]);
            currentExtras = getValue(data[5],data[4],data[3]);

            // FARE does not read taxes, so this uses currentTaxes from the last end fare. Example:
            // 1.50 / 15.00 gives 0.1. A zero total gives 0 instead of dividing.
            taxesPercent = currentFare + currentExtras > 0 ? currentTaxes / (currentFare + currentExtras) : 0;

            Log.d(TAG, String.format("Fare: %s, Extras: %s, Taxes Percent: %s",
                    currentFare,currentExtras,taxesPercent));

            onFareUpdated(true);
        }
        // End Fare, also parses "currentTaxes" and ends the trip
        else if (command == Commands.END_FARE && data.length >= 9) {
            currentFare = getValue(data[2],data[1],data[0]);
            currentExtras = getValue(data[5],data[4],data[3]);

            currentTaxes = getValue(data[8],data[7],data[6]);
            taxesPercent = currentFare + currentExtras > 0 ? currentTaxes / (currentFare + currentExtras) : 0;

            Log.d(TAG, String.format("Fare: %s, Extras: %s, Taxes: %s, Taxes Percent: %s",
                    currentFare,currentExtras,currentTaxes,taxesPercent));

            onEndTrip(true);
        }
    }

    /**
     * @return Display name of the taximeter
     */
    public static String getName() {
        return "Record CG3";
    }

}
