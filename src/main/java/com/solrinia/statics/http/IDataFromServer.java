/*
 * Declares a single no-argument callback method, onParseComplete, for implementers.
 */
package com.solrinia.statics.http;

public interface IDataFromServer {
   public void onParseComplete();
}
