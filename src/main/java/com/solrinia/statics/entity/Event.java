/*
 * Plain data holder for one tracked event (name, numeric value, device, upload status, millisecond
 * timestamp, extra JSON text), plus the SQL that creates the SQLite table for such rows.
 * DataManager queues these objects and RequestClient turns them into upload JSON, sending the
 * timestamp as seconds and the extra text under "extends".
 */
package com.solrinia.statics.entity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solrinia.statics.utils.LogUtils;

public class Event {
	
	private int id;
	
	private String device;

	private String eventName;
	
	private double eventValue;
	
	private String uploadStatus;
	
	private long timestamp;
	
	private String extend;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}
	
	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public double getEventValue() {
		return eventValue;
	}

	public void setEventValue(double eventValue) {
		this.eventValue = eventValue;
	}
	
	public String getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	
	
	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}



	/**
	 * Calling it only writes every field to the debug log and then returns the default Object
	 * text, so callers such as RequestClient invoke it for the log side effect.
	 */
	@Override
	public String toString() {
		LogUtils.d("StaticsAgent", "Event data : " + "[id : " + id + "] [eventName : " + eventName 
				+ "]] [eventValue : " + eventValue + "]] [timestamp : " + timestamp
				+ "]] [uploadStatus : " + uploadStatus + "]] [device : " + device 
				+ "]] [extend : " + extend + "]");
		return super.toString();
	}

	/**
	 * Uses CREATE TABLE IF NOT EXISTS, so calling it on every database open does nothing once the
	 * table exists. upload_status defaults to '0', the same string as UploadStatus.FAILURE, and id
	 * is an autoincrement primary key. Any SQL error is caught and only logged.
	 */
	public static void createTable(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append("event");
		sql.append(" ( ");
		sql.append("device").append(" VARCHAR , ");
		sql.append("event_name").append(" VARCHAR , ");
		sql.append("event_value").append(" DOUBLE ,");
		sql.append("extends").append(" VARCHAR , ");
		sql.append("upload_status").append(" VARCHAR DEFAULT \'0\' ,");
        sql.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
		sql.append("timestamp").append(" BIGINT )");
		try{
			LogUtils.d("StaticsAgent : " ,sql.toString() );

			db.execSQL(sql.toString());
		}catch(Exception e){
			Log.d("StaticsAgent : " ,e.getMessage() );
		}
		
	}
}
