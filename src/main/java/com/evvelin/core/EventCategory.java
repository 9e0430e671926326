/*
 * Lists the kinds of access events, such as swipes, warnings and remote opens.
 */
package com.evvelin.core;

public enum EventCategory {
	SwipePass,
	SwipeNOPass,
	SwipePassLimitted,
	SwipeNOPassLimitted,
	ValidEvent,
	Warn,
	RemoteOpen
}
