/*
 * Speaks a framed protocol with a taximeter over the link held by the Taximeter base class.
 * parseInput is a byte-by-byte state machine that rebuilds each STX, command, length, payload,
 * BCC, ETX frame, checks its XOR checksum and passes it to commandAnalyzer. commandAnalyzer
 * acknowledges frames, tracks the meter's vacant or hired state to end trips and switch automatic
 * reporting, and turns ASCII-digit payloads into currentFare, currentTaxes and currentExtras.
 * Outgoing frames are built by buildCommand and written through sendCommand.
 */
package com.dallator.dashboard.taximeters;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.nio.BufferOverflowException;

public class Pulsar extends Taximeter {

    // Static initializer to register the taximeter
    static {
        Taximeter.register(Pulsar.class);
    }

	private static final String TAG = Taximeter.class.getName();

	/**
	 * INVALID stands for a missing payload or a first payload byte other than '0', '1' or '2'.
	 */
	private static enum MeterState {
		VACANT, HIRED, TIME_OFF, INVALID
	}

	private static enum CommandState {
		START, COMMAND, LENGTH, PAYLOAD, BCC, END
	}

	// internal state
	private MeterState oldMeterState = MeterState.VACANT;
	private MeterState meterState = MeterState.VACANT;
	/**
	 * Set by sendCommand for frames that expect a reply; an ACK that arrives while it is false is
	 * answered with code 0x59, the code handled below as Not Acknowledge.
	 */
	private boolean waiting_ack = false;

	// parser state, kept across reads so that a frame split over two of them is still read
	private byte command = -1;
	private byte[] payload = null;
	private byte payload_index = 0;
	private CommandState state = CommandState.START;

	public Pulsar() {
		super();
	}

	@Override
	public void onConnectionEvent(int status, BluetoothDevice device) {
		super.onConnectionEvent(status, device);

		// 2: connected
		if (status == 2) {
			sendRequestTripData();
		}
	}

	@Override
	protected void parseInput(byte[] input, int size){
		if (size < 1) return;

        try {
            for (int i = 0; i < size; i++) {
                byte byte_in = input[i];

                switch (state) {
                    case START:
                        // Every byte seen outside a frame clears the partial fields; only STX
                        // (0x02) opens a new frame, and any other byte is skipped.
                        payload_index = 0;
						payload = null;
						command = -1;
						if (byte_in == (byte) 0x02) {
							state = CommandState.COMMAND;
						}
						else {
							state = CommandState.START;
						}
						break;
					case COMMAND:
						// Java bytes are signed, so only codes 0 to 127 pass this check; a byte of
						// 0x80 or above drops the frame back to START.
						if (byte_in >= 0 && byte_in <= 255) {
							command = byte_in;
							state = CommandState.LENGTH;
						}
						else {
							state = CommandState.START;
						}
						break;
					case LENGTH:
						// A zero length skips PAYLOAD and goes straight to the checksum; because
						// the length byte is signed, a payload holds at most 127 bytes.
						if (byte_in == 0) {
							payload = null;
							state = CommandState.BCC;
						}
						else if (byte_in > 0) {
							payload_index = 0;
							payload = new byte[byte_in];
							state = CommandState.PAYLOAD;
						}
						else {
							state = CommandState.START;
						}
						break;
					case PAYLOAD:
						if (payload == null) {
							state = CommandState.START;
						}
						else {
							payload[payload_index++] = byte_in;
							if (payload_index >= payload.length) {
								state = CommandState.BCC;
							}
						}
						break;
					case BCC:
						// The checksum is checked by rebuilding the frame from the stored command
						// and payload and comparing its BCC slot with the received byte; for a
						// bare ACK, 0x02 ^ 0x5A ^ 0x00 gives 0x58.
						byte[] aux = buildCommand(command, payload);
						if (aux[aux.length-2] == byte_in) {
							state = CommandState.END;
						}
						else {
							state = CommandState.START;
						}
						break;
					case END:
						// A frame is acted on only when it ends with ETX (0x03); otherwise it is
						// dropped silently, and the next byte starts a fresh search for STX.
						if (byte_in == (byte) 0x03) {
							if (!commandAnalyzer(command, payload)) {
								Log.e(TAG, String.format("Invalid or not supported command: %d", command));
							}
						}
						state = CommandState.START;
						break;
				}
            }
        }
        catch (BufferOverflowException e) {
            Log.e(TAG, e.toString());
        }
    }

	protected boolean commandAnalyzer(byte command, byte[] payload) {
		// Returns true only for a handled command; false makes parseInput log the frame as
		// invalid.
		boolean rv = false;

		if (command != -1) {
			switch (command) {
				// Info trip
				case 'A': // $41
					// Each status frame is acknowledged first; a change from HIRED or TIME_OFF to
					// VACANT ends the trip, vacant meters then get automatic reporting off and the
					// fare cleared, and busy meters get it on plus an immediate data request.
					sendACK();

					oldMeterState = meterState;
					meterState = getMeterState(payload);
					if (meterState == MeterState.VACANT) {
						if (oldMeterState == MeterState.HIRED || oldMeterState == MeterState.TIME_OFF) {
							onEndTrip(true);
						}
						sendConfigureMeter(true, false);
						currentFare = 0;
						onFareUpdated(false);
					}
					else if (meterState == MeterState.HIRED || meterState == MeterState.TIME_OFF) {
						sendConfigureMeter(true, true);
						sendRequestTripData();
					}
					else if (meterState == MeterState.INVALID) {
						break;
					}
					rv = true;
					break;
				// Not Acknowledge
				case 'Y': // $59
					rv = true;
					break;
				// Ack
				case 'Z': // $5A
					if (!waiting_ack) sendUNK();
					waiting_ack = false;
					rv = true;
					break;
				// Data for Simulate
				case 'K': // $4B
					sendACK();
					String[] data = getFare(payload);
					if (data == null || data.length < 3) {
						break;
					}
					// getFare returns three fields in the order fare, taxes, extras, which is why
					// index 1 goes to taxes here.
					currentFare = Float.parseFloat(data[0]);
					currentTaxes = Float.parseFloat(data[1]);
					currentExtras = Float.parseFloat(data[2]);
					onFareUpdated(true);
					rv = true;
					break;
				// Data
				case 'h': // $68
					sendACK();
					data = getFare(payload);
					if (data == null) {
						break;
					}
					currentFare = Float.parseFloat(data[0]);
					currentExtras = Float.parseFloat(data[1]);
					onFareUpdated(true);
					rv = true;
					break;
				default:
					sendUNK();
				break;
			}
		}

		return rv;
	}

	protected void sendCommand(byte[] cmd, boolean ack) {
		if (connectionManager != null) {
			connectionManager.write(cmd);
			waiting_ack = ack;
		}
	}

	protected void sendACK() {
		byte[] cmd = buildCommand((byte) 0x5A, null);
		sendCommand(cmd, false);
	}

	protected void sendUNK() {
		byte[] cmd = buildCommand((byte) 0x59, null);
		sendCommand(cmd, false);
	}

	protected void sendConfigureMeter(boolean validateCommands, boolean enableAutomaticReport) {
		byte[] data = new byte[2];
		data[0] = (byte) (validateCommands ? 0x01 : 0x00);
		data[1] = (byte) (enableAutomaticReport ? 0x01 : 0x00);
		byte[] cmd = buildCommand((byte) 0x67, data);
		sendCommand(cmd, true);
	}

	protected void sendRequestTripData() {
		byte[] cmd = buildCommand((byte) 0x44, null);
		sendCommand(cmd, true);
	}

	/**
	 * A frame is five fixed bytes plus the payload: STX, code, length, data, a BCC over every byte
	 * before it, then ETX; sendACK thus yields 02 5A 00 58 03.
	 */
	protected byte[] buildCommand(byte code, byte[] data) {
		byte length_data = (byte)(data == null ? 0 : data.length);
		byte[] output = new byte[5 + length_data];

		output[0] = (byte) 0x02; // header STX
		output[1] = code; // command
		output[2] = length_data; // length
		if (data != null) System.arraycopy(data, 0, output, 3, length_data); // data
		output[output.length-2] = bcc(output, output.length-2); // BCC
		output[output.length-1] = (byte) 0x03; // trailer ETX

		return output;
	}

	protected byte bcc (final byte[] in, final int supremum) {
		// A null array gives -1; a supremum of -1 XORs the whole array, otherwise only the first
		// supremum bytes.
		byte rv = -1;

		if (in != null) {
			int produced = (supremum == -1 ? in.length : supremum);

			rv = 0;

			for (int j = 0; j < produced; j++) {
				rv = (byte) (rv ^ in[j]);
			}
		}
		return rv;
	}

	protected MeterState getMeterState(final byte[] data)
	{
		MeterState rv = MeterState.INVALID;

		if (data != null) {
			char state = (char)data[0];

			switch(state) {
				// Vacant
				case '0':
					rv = MeterState.VACANT;
					break;
				// Hired
				case '1':
					rv = MeterState.HIRED;
					break;
				// Time off
				case '2':
					rv = MeterState.TIME_OFF;
					break;
			}
		}

		return rv;
	}

	protected String[] getFare(final byte[] input) {
		String[] rv = null;
		byte[] t1, t2, t3;

		// Payloads are ASCII digits with an implied decimal point: 16 bytes carry two eight-digit
		// fields, 20 or more add a four-digit third, and any other length gives null.
		if (input != null && (input.length == 16 || input.length >= 20)) {

			// fare
			t1 = new byte[6 + 1 + 2];
			// Eight digits "00012345" become "000123.45", which Float.parseFloat reads as 123.45;
			// the four-digit field "1250" becomes "12.50".
			System.arraycopy(input, 0, t1, 0, 6); // integer part: 6 digits
			t1[6] = 0x2E;                         // .
			System.arraycopy(input, 6, t1, 7, 2); // fraction: 2 digits

			if (input.length > 16)
            {
                // taxes
                t2 = new byte[6 + 1 + 2];
                System.arraycopy(input, 8, t2,0, 6);  // integer part: 6 digits
                t2[6] = 0x2E;                         // .
                System.arraycopy(input, 14, t2, 7, 2);// fraction: 2 digits

                // extras
                t3 = new byte[2 + 1 + 2];
                System.arraycopy(input, 16, t3,0, 2);  // integer part: 2 digits
                t3[2] = 0x2E;                         // .
                System.arraycopy(input, 18, t3, 3, 2);// fraction: 2 digits
                rv = new String[] {new String(t1), new String(t2), new String(t3)};
            }
            else
            {
                // extras
                t2 = new byte[6 + 1 + 2];
                System.arraycopy(input, 8, t2,0, 6);  // integer part: 6 digits
                t2[6] = 0x2E;                         // .
                System.arraycopy(input, 8 + 6, t2, 7, 2);// fraction: 2 digits
                rv = new String[] {new String(t1), new String(t2)};
            }
		}

		return rv;
	}


	public static String getName() {
		return "Pulsar";
	}
}
