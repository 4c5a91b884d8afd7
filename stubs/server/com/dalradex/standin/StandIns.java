/*
 * Starts the stand-in servers of stubs/ inside this JVM, once per JVM: the tests and the start
 * command call it before the app runs.
 */
package com.dalradex.standin;

public final class StandIns {
	private StandIns() {
	}

	/** Starts every stand-in; later calls, from any class loader, do nothing. */
	public static synchronized void start() {
		if (System.getProperty("dwjassis.standins") != null) {
			return;
		}
		System.setProperty("dwjassis.standins", "started");
		try {
			Backend.start();
			Alimama.start();
		} catch (Exception e) {
			throw new IllegalStateException("stand-ins failed to start", e);
		}
	}
}
