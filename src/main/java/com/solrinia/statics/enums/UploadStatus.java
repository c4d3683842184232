/*
 * String upload status codes; "0" is also the event table's column default.
 */
package com.solrinia.statics.enums;

public class UploadStatus {
	
	public static final String FAILURE = "0";
	public static final String SUCCESS = "1";

}
