/*
 * Declares an enum type with no constants, so it has no values.
 */
package com.solrinia.statics.enums;

public enum UploadPolicy {
	;
}
