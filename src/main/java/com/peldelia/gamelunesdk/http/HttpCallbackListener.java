package com.peldelia.gamelunesdk.http;

/**
 * Answer of one request, on the UI thread: the server's data and time, or the failure.
 */
public interface HttpCallbackListener {
    void onSuccess(String url, String data, String time);

    void onFailure(String url, int statusCode, HttpRequest.Error error);
}
