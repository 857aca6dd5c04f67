/*
 * Abstract callback with one no-argument method, shakeDetected, for subclasses to implement.
 */
package com.quasavia.nm.var;

public abstract class ShakeDetectActivityListener {

	public abstract void shakeDetected();
	
}
