/*
 * Process-wide wrapper around one Volley request queue, built on first getInstance from
 * AppContext.activeContext as it is at that moment. Each helper builds a request, chooses its
 * error listener through buildErrorListener and enqueues it. When a caller passes no error
 * listener, the error is forwarded to every observer added through registerObserver. Those
 * observers therefore act as a shared fallback for failures across all calls.
 */
package com.os.soft.http.utils;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrimex.common.context.AppContext;
import com.os.soft.http.bean.OSResponse;

import java.util.ArrayList;
import java.util.Map;

public class OSHttpUtils {

    /**
     * Holder idiom: the JVM creates the instance once, on first access, without explicit locking.
     */
    private static class SingleInstance {
        static final OSHttpUtils osHttpUtils = new OSHttpUtils();
    }

    private RequestQueue queue;
    private OSHttpUtils() {
        queue = Volley.newRequestQueue(AppContext.activeContext);
    }

    public static OSHttpUtils getInstance() {
        return SingleInstance.osHttpUtils;
    }

    /**
     * Plain ArrayList with no synchronisation. Each fallback error reaches all entries in
     * registration order.
     */
    private ArrayList<Response.ErrorListener> errorObservers = new ArrayList<Response.ErrorListener>();

    /**
     * Parameters go into the query string. A null or empty map adds nothing, not even clientType.
     */
    public void getString(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener... errorListener) {
        queue.add(new StringRequest(Request.Method.GET,
                url + buildGetParamsByMap(params), listener, buildErrorListener(errorListener)));
    }

    /**
     * Form body request that, like FastJsonRequest, writes clientType=1 into the caller's map
     * whenever the body parameters are read.
     */
    public void postReturnString(String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener... errorListener) {
        queue.add(new StringRequest(Request.Method.POST,
                url, listener, buildErrorListener(errorListener)){

            @Override
            protected Map<String, String> getParams() {
                if (params != null) {
                    params.put("clientType", "1");
                }
                return params;
            }
        });
    }

    /**
     * Parameters go only into the URL, with clientType prepended. Null is passed as the body map,
     * so FastJsonRequest.getParams returns null.
     */
    public<T> void get(String url, Class<T> clazz, Map<String, String> params, Response.Listener<OSResponse<T>> listener, Response.ErrorListener... errorListener) {
        queue.add(new FastJsonRequest<T>(Request.Method.POST,
                url + buildGetParamsByMap(params), clazz,
                null,
                listener,
                buildErrorListener(errorListener)));
    }

    /**
     * Parameters travel in the form body and the URL is used unchanged.
     */
    public<T> void post(String url, Class<T> clazz, Map<String, String> params, Response.Listener<OSResponse<T>> listener, Response.ErrorListener... errorListener) {
        queue.add(new FastJsonRequest<T>(Request.Method.POST,
                url, clazz, params, listener, buildErrorListener(errorListener)));
    }

    /**
     * Enqueues the request exactly as given. The fallback observers are not attached here.
     */
    public<T> Request<T> executeByVolley(Request<T> request) {
        return queue.add(request);
    }

    private void notifyObserver(VolleyError error) {
        for (int i = 0; i < errorObservers.size(); i++) {
            final Response.ErrorListener listener = errorObservers.get(i);
            listener.onErrorResponse(error);
        }
    }

    public void registerObserver(Response.ErrorListener listener) {
        errorObservers.add(listener);
    }

    public void removeRegisterObserver(Response.ErrorListener listener) {
        errorObservers.remove(listener);
    }

    /**
     * For {a=1, b=2} this gives "?clientType=1&a=1&b=2" (key order follows the map); null or empty
     * gives "", so clientType is added only with other parameters. Keys and values are
     * URL-encoded.
     */
    private String buildGetParamsByMap(Map<String, String> params) {
        String paramString = "";
        if (params == null || params.isEmpty()) {
            return paramString;
        }
        for (String key : params.keySet()) {
            // Example: {a=1, b=2} builds "a=1&b=2&" here, and the step below turns it into
            // "?clientType=1&a=1&b=2".
            paramString += Uri.encode(key) + "=" + Uri.encode(params.get(key)) + "&";
        }
        // Always true after looping over a non-empty map. This removes the trailing '&'.
        if (paramString.length() > 0) {
            paramString = "?clientType=1&" + paramString.substring(0, paramString.length() - 1);
        }
        return paramString;
    }

    /**
     * Only the first supplied listener is used, and any further varargs entries are ignored.
     */
    private Response.ErrorListener buildErrorListener(Response.ErrorListener... errorListener) {
        Response.ErrorListener tempErrorLister;
        if (errorListener == null||errorListener.length<=0) {
            // The observer list is read when the error happens, so observers registered after the
            // request was queued still receive it.
            tempErrorLister = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyObserver(error);
                }
            };
        } else {
            tempErrorLister = errorListener[0];
        }
        return tempErrorLister;
    }
}
