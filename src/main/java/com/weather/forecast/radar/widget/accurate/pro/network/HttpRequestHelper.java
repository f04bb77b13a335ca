/*
 * Wraps Volley GET requests for the app. Each method builds a StringRequest with its own success
 * and error listeners, reads the body as UTF-8 and turns off Volley caching. It can first cancel
 * earlier requests under the same tag, then queues the request on the application-wide queue from
 * BaseApplication. Results come back through either ResponseCallback, which gets a success flag
 * and a payload, or RequestCallback, which gets the RequestType echoed back plus either the body
 * and a tag string or a numeric error code. Three of the four methods pass the body through
 * AppUtils.decodeResponse first; sendGetRequestWithContext returns it as received.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

public class HttpRequestHelper {
    /**
     * Reports through ResponseCallback: true with the decoded body on success, false with the
     * VolleyError on failure.
     */
    public void sendGetRequest(String url,
                                            String leftTag,
                                            boolean clearPreviousRequests,
                                            final ResponseCallback callback){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null from decodeResponse is passed on as an empty string, so on
                        // success the caller never gets a null payload.
                        String decoded = AppUtils.decodeResponse(response);
                        DebugLog.logd("response: " + decoded);
                        if(callback != null)
                            callback.onResult(true, decoded == null ? "" : decoded);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                if(callback != null){
                    // The VolleyError object itself is handed over rather than a message, so the
                    // caller can inspect its type.
                    callback.onResult(false, error);
                }
            }
        }){
            // Overridden so the body is always read as UTF-8, whatever charset the response
            // headers declare; Volley's stock StringRequest would use the header charset instead.
            // Cache headers are still parsed into the response entry.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseString = new String(response.data, "UTF-8");
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // 5000 ms initial timeout, 0 retries, backoff multiplier 0: a single attempt that fails
        // with a TimeoutError if no response arrives within about five seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        // The request is neither read from nor written to Volley's cache, so every call goes to
        // the network.
        stringRequest.setShouldCache(false);
        try {
            // Cancelling by tag first drops pending requests queued under the same tag, so their
            // listeners are not called and only the newest request reports back.
            if (clearPreviousRequests)
                BaseApplication.getInstance().getRequestQueue().cancelAll(leftTag);

            BaseApplication.getInstance().addToRequestQueue(stringRequest, leftTag);
        }catch (Exception e){}
        // Logs the time the request was queued, not the time it finished.
        DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
    }

    /**
     * Send get request to server with parameters and request call back.
     *
     * @param url                     Input request url.
     * @param leftTag                 Input request left tag for cancel request later.
     * @param clearPreviousRequests   Input clear previous request status.
     * @param requestCallback         Input request call back.
     * @param requestType             Input request return type.
     */
    public void sendGetRequestWithCallback(String url,
                                           String leftTag,
                                           boolean clearPreviousRequests,
                                           final RequestCallback requestCallback,
                                           final RequestType requestType) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String decoded = AppUtils.decodeResponse(response);
                        DebugLog.logd("response: " + decoded);
                        if (requestCallback != null)
                            requestCallback.onRequestResponse(requestType, decoded, "");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (requestCallback != null) {
                    // Each Volley error subclass is mapped to its own fixed code, always with the
                    // same message. NoConnectionError is a subclass of NetworkError, so it has to
                    // be tested before NetworkError or it would get that branch's code. An error
                    // matching none of these types produces no callback.
                    if (error instanceof TimeoutError) {
                        requestCallback.onRequestError(requestType, 408,
                                "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        requestCallback.onRequestError(requestType, 201,
                                "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        requestCallback.onRequestError(requestType, 401,
                                "Network Error");
                    } else if (error instanceof ServerError) {
                        requestCallback.onRequestError(requestType, 100,
                                "Network Error");
                    } else if (error instanceof NetworkError) {
                        requestCallback.onRequestError(requestType, 102,
                                "Network Error");
                    } else if (error instanceof ParseError) {
                        requestCallback.onRequestError(requestType, 103,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseString = new String(response.data, "UTF-8");
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // Same single-attempt, five-second policy as sendGetRequest.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        stringRequest.setShouldCache(false);
        try {
            if (clearPreviousRequests)
                BaseApplication.getInstance().getRequestQueue().cancelAll(leftTag);

            BaseApplication.getInstance().addToRequestQueue(stringRequest, leftTag);
        } catch (Exception e) {
        }
    }

    /**
     * Send get request to server with parameters and request call back.
     *
     * @param url                     Input request url.
     * @param leftTag                 Input request left tag for cancel request later.
     * @param clearPreviousRequests   Input clear previous request status.
     * @param requestCallback         Input request call back.
     * @param requestType             Input request return type.
     * @param extra                   Input value handed back with the response.
     */
    public void sendGetRequestWithTag(String url,
                                      String leftTag,
                                      boolean clearPreviousRequests,
                                      final RequestCallback requestCallback,
                                      final RequestType requestType,
                                      final String extra) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.logd("response: " + AppUtils.decodeResponse(response));
                        if (requestCallback != null)
                            requestCallback.onRequestResponse(requestType, AppUtils.decodeResponse(response), extra);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);

                if (requestCallback != null) {
                    // Same error-to-code mapping as sendGetRequestWithCallback, and the test order
                    // matters for the same reason.
                    if (error instanceof TimeoutError) {
                        requestCallback.onRequestError(requestType, 408,
                                "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        requestCallback.onRequestError(requestType, 201,
                                "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        requestCallback.onRequestError(requestType, 401,
                                "Network Error");
                    } else if (error instanceof ServerError) {
                        requestCallback.onRequestError(requestType, 100,
                                "Network Error");
                    } else if (error instanceof NetworkError) {
                        requestCallback.onRequestError(requestType, 102,
                                "Network Error");
                    } else if (error instanceof ParseError) {
                        requestCallback.onRequestError(requestType, 103,
                                "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseString = new String(response.data, "UTF-8");
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        stringRequest.setShouldCache(false);
        try {
            if (clearPreviousRequests)
                BaseApplication.getInstance().getRequestQueue().cancelAll(leftTag);

            BaseApplication.getInstance().addToRequestQueue(stringRequest, leftTag);
            // Logged only when enqueuing did not throw.
            DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
        } catch (Exception e) {
        }


    }


    /**
     * Returns the body exactly as received, without decodeResponse, and on failure the error's
     * string form rather than the VolleyError object.
     */
    public void sendGetRequestWithContext(final Context context,
                                      String url,
                                      String leftTag,
                                      boolean clearPreviousRequests,
                                      final ResponseCallback callback){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(callback != null)
                            callback.onResult(true, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null)
                    callback.onResult(false, String.valueOf(error));
            }
        }){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseString = new String(response.data, "UTF-8");
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // Caching is off, but no retry policy is set, so Volley's default policy applies and a
        // slow request may be retried.
        stringRequest.setShouldCache(false);
        try {
            if (clearPreviousRequests)
                BaseApplication.getInstance().getRequestQueue().cancelAll(leftTag);

            BaseApplication.getInstance().addToRequestQueue(stringRequest, leftTag);
        }catch (Exception e){}
    }
}
