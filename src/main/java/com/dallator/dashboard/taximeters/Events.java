/*
 * Defines the plain message classes passed over the event bus: command markers sent towards a
 * taximeter, connection-state events carrying a device name and address, and fare events carrying
 * fare, extras and taxes. TaximeterService subscribes to TaximeterDeviceEvent and chooses its
 * notification by the concrete subclass, so the class alone, not any field, tells the connection
 * state.
 */
package com.dallator.dashboard.taximeters;

public class Events {

	// All taximeters commands
	public static class TaximeterCommands {}
	/**
	 * Command markers carry no data, so a receiver tells them apart by their class alone.
	 */
	public static class TaximeterStartFare extends TaximeterCommands {}
	public static class TaximeterReset extends TaximeterCommands {}
	public static class TaximeterRequestStatus extends TaximeterCommands {}

	// Events caused by changes in taximeter connection states
	public static class TaximeterDeviceEvent {
		/**
		 * Either field holds whatever the sender passed; TaximeterService prints both as
		 * "[name|address]" in its notification.
		 */
		public final String deviceName;
		public final String deviceAddress;

		public TaximeterDeviceEvent(String name, String address) {
			deviceName = name;
			deviceAddress = address;
		}
	}
	public static class TaximeterConnectingDeviceEvent extends TaximeterDeviceEvent {
		public TaximeterConnectingDeviceEvent(String name, String address) {
			super(name, address);
		}
	}
	public static class TaximeterConnectedDeviceEvent extends TaximeterDeviceEvent {
		public TaximeterConnectedDeviceEvent(String name, String address) {
			super(name, address);
		}
	}
	public static class TaximeterDisconnectedDeviceEvent extends TaximeterDeviceEvent {
		public TaximeterDisconnectedDeviceEvent(String name, String address) {
			super(name, address);
		}
	}
	/**
	 * On this event TaximeterService schedules a reconnection after 10 seconds; for the
	 * lost-connection event below it waits 5 seconds.
	 */
	public static class TaximeterConnectionFailedDeviceEvent extends TaximeterDeviceEvent {
		public TaximeterConnectionFailedDeviceEvent(String name, String address) {
			super(name, address);
		}
	}
	public static class TaximeterConnectionLostDeviceEvent extends TaximeterDeviceEvent {
		public TaximeterConnectionLostDeviceEvent(String name, String address) { super(name, address); }
	}

	// Events generated from taximeter data
	public static class TaximeterFareEvent {
		public final float fare;
		public final float extras;
		public final float taxes;

		/**
		 * Arguments go in the order fare, extras, taxes, so a sender that reads these values in
		 * another order must map them.
		 */
		public TaximeterFareEvent(float fare, float extras, float taxes) {
			super();
			this.fare = fare;
			this.extras = extras;
			this.taxes = taxes;
		}
	}
	public static class TaximeterStatusEvent extends TaximeterFareEvent {
		public final boolean connected;

		public TaximeterStatusEvent(boolean connected, float fare, float extras, float taxes) {
			super(fare, extras, taxes);
			this.connected = connected;
		}
	}
	public static class TaximeterUpdateFareEvent extends TaximeterFareEvent{
		public TaximeterUpdateFareEvent(float fare, float extras, float taxes) {
			super(fare, extras, taxes);
		}
	}

	// Some events require the same data inputs than events already defined,
	// so this is why in some cases here are classes that derive from others, but there is not polimorphism
	public static class TaximeterEndTripEvent extends TaximeterFareEvent {
		public TaximeterEndTripEvent(float fare, float extras, float taxes) {
			super(fare, extras, taxes);
		}
	}
}
