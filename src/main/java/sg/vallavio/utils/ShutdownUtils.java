/*
 * Shutdown handshake between threads. requestShutdown raises a flag that other code polls,
 * setShutdownDone raises the second flag, and waiters spin until it is set. Both flags only ever
 * go from false to true.
 */
package sg.vallavio.utils;

import android.util.Log;

import sg.vallavio.Constants;

public class ShutdownUtils {

	public boolean isShutdownRequested() {
		return bDoShutdown;
	}
	
	public boolean isShutdownDone() {
		return bIsShutdownOK;
	}
	
	public void setShutdownDone() {
		bIsShutdownOK = true;
		Log.i(Constants.LOG_TAG,"Shutdown OK");
	}
	
	public void requestShutdown(boolean bWaitTillShutdownCompleted) {
		Log.i(Constants.LOG_TAG,"Shutdown Requested...");
		bDoShutdown = true;
		if (bWaitTillShutdownCompleted) {
			waitTillShutdownDone();
		}
	}
	
	/**
	 * Returns only after setShutdownDone has been called, checking again after each
	 * MiscUtils.Sleep(10); if it is never called, this loops forever.
	 */
	public void waitTillShutdownDone() {
		while (!bIsShutdownOK) {
			MiscUtils.Sleep(10);
		}
	}
	
	/**
	 * volatile so a flag set on one thread is seen by a thread polling it.
	 */
	private volatile boolean bDoShutdown = false;
	private volatile boolean bIsShutdownOK = false;
}
