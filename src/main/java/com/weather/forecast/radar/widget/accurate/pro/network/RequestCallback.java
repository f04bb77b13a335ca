/*
 * Receives a request's outcome: the response text with a tag string, or a numeric error code and
 * message.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

public interface RequestCallback
{
    void onRequestResponse(RequestType requestType, String responseText,
                           String tag);

    void onRequestError(RequestType requestType, int errorCode,
                        String errorMessage);
}
