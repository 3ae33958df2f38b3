/*
 * Plain result of a session request; vip and legacy start as false.
 */
package com.priredor.api;

public class SessionResponse {

	public String sessionID;
	public boolean result;
	public int daytrotterStatus;
	public boolean vip = false;
	public String message;
	public boolean legacy = false;
}
