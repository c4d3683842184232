/*
 * Mutable value object for one usage session: device, string id, accumulated use duration and a
 * flag. SessionManager reads it from the stored session JSON and writes it back.
 */
package com.solrinia.statics.entity;

public class Session {
	
	private String device;

	private String id;
	private long useDuration;
	
	/**
	 * Starts as false; only the four-argument constructor or setFlagSwitch change it.
	 */
	private boolean flagSwitch = false;
	
	public Session(){}

	public Session(String device, String id, long useDuration){
		this.device = device;
		this.id = id;
		this.useDuration = useDuration;
	}
	
	public Session(String device, String id, long useDuration, boolean flagSwitch){
		this.device = device;
		this.id = id;
		this.useDuration = useDuration;
		this.flagSwitch = flagSwitch;
	}
	/**
	 * @return the device
	 */
	public String getDevice() {
		return device;
	}
	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) {
		this.device = device;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getUseDuration() {
		return useDuration;
	}

	public void setUseDuration(long useDuration) {
		this.useDuration = useDuration;
	}

	public boolean isFlagSwitch() {
		return flagSwitch;
	}

	public void setFlagSwitch(boolean flagSwitch) {
		this.flagSwitch = flagSwitch;
	}

}
