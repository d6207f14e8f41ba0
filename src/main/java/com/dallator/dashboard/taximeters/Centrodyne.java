package com.dallator.dashboard.taximeters;

public class Centrodyne extends Taximeter {

	// Static initializer to register the taximeter
	static {
		// Runs once, when the JVM first initialises this class.
		Taximeter.register(Centrodyne.class);
	}

	@Override
	public void parseInput(byte[] buffer, int size) {

	}

	public static String getName() {
		return "Centrodyne";
	}
}
