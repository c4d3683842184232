/*
 * An AsyncTask over strings whose background step returns null without doing any work.
 */
package com.solrinia.statics.http;

import android.os.AsyncTask;

public class HttpRequest extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... strings) {
        return null;
    }

}
