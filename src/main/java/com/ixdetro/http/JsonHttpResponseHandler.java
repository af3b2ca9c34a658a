package com.ixdetro.http;

import android.util.Log;

import org.apache.http.Header;

/**
 * Class for dealing with response handling with JSON, actual logic of response parsing is done
 * in parseResponse(String) overriden further in implementation. Provides all the basic methods
 * of AsyncHttpResponseHandler and adds handy wrapping for JSON
 */
public  abstract class JsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    private static final String LOG_TAG = "BaseJsonHttpResponseHandler" ;

    /**
     * Called on failure with the unparsed JSON String and its parsed form
     *
     * @param rawJsonData unparsed JSON String
     * @param response parsed JSON, will be null if failed to parse
     */
    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,T response);
    public abstract void onSuccess(int statusCode, Header[] headers,String rawJsonData, T response);

    /**
     * May throw anything. Both callers catch Throwable.
     */
    protected abstract T parseResponse(String responseBody) throws Throwable;

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A 204 has no body, so parsing is skipped and success is reported with null raw and
        // parsed values.
        if (statusCode != 204) {
            try {
                onSuccess(statusCode, headers, responseString,parseResponse(responseString));
            } catch(Throwable t) {
                Log.d(LOG_TAG, "parseResponse thrown an problem", t);
                onFailure(statusCode, headers, t, responseString, null);
            }
        } else {
            onSuccess(statusCode, headers, null,(T) null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e,String responseString ) {
        // Error bodies are parsed too, so callers can read error payloads. If that parse fails,
        // the original throwable e is kept and the parsed value is null.
        if (responseString != null) {
            try {
                onFailure(statusCode, headers, e, responseString,parseResponse(responseString));
            } catch(Throwable t) {
                Log.d(LOG_TAG, "parseResponse thrown an problem", t);
                onFailure(statusCode, headers, e, responseString, null);
            }
        } else {
            onFailure(statusCode, headers, e, null, null);
        }
    }

}
