/*
 * Estimates the current server clock from one server reading plus the time elapsed on the
 * monotonic device clock.
 */
package com.solrinia.statics.entity;

import android.os.SystemClock;

public class ServerTime {

	private static final String TAG = "ServerTime";
	private long serverTime;
	private long startElapsedRealtime;
	
	public ServerTime(long serverTime){
		this.serverTime = serverTime;
		startElapsedRealtime = SystemClock.elapsedRealtime();
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	
	/**
	 * Treats serverTime as seconds and returns milliseconds: a reading of 100 s with 2500 ms
	 * elapsed gives 102500. The elapsed part counts from construction, even after setServerTime.
	 */
	public long getCurrentTime(){
		return serverTime * 1000 + SystemClock.elapsedRealtime() - startElapsedRealtime;
	}
}
