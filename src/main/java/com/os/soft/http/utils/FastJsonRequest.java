/*
 * Volley request that turns a JSON response envelope into an OSResponse. The body is decoded with
 * the charset named in the response headers, then code and message are copied across. The obj
 * field becomes a String, a typed list or a single object of the class given at construction.
 * Parse failures inside the envelope are only logged and produce an OSResponse with nothing set,
 * still delivered as success. Only an unsupported charset is turned into a Volley error.
 */
package com.os.soft.http.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.context.Enums;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class FastJsonRequest<T> extends Request<OSResponse<T>> {
    /**
     * Target type for obj. String is handled by reflection and any other class goes to fastjson.
     */
    private final Class<T> mClazz;
    private final Response.Listener<OSResponse<T>> mListener;
    /**
     * May be null, in which case no body parameters are sent. When present, getParams writes into
     * this same caller-supplied map.
     */
    private final Map<String, String> params;
    private String url;

    public FastJsonRequest(String url, Class<T> clazz, Response.Listener<OSResponse<T>> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, null, listener, errorListener);
    }

    public FastJsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Response.Listener<OSResponse<T>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        this.params = params;
        mListener = listener;
        this.url = url;
    }

    @Override
    protected Map<String, String> getParams() {
        // Puts clientType=1 into the caller's own map, replacing any clientType entry already
        // there.
        if (params != null) {
            params.put("clientType", "1");
        }
        return params;
    }

    @Override
    protected void deliverResponse(OSResponse<T> response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<OSResponse<T>> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Fallback value: if parsing below throws, the listener receives this empty instance
            // instead of an error.
            OSResponse<T> obj = new OSResponse<T>();
            try {
                obj = parseJsonBean(new JSONObject(jsonString));
            } catch (JSONException e) {
                Log.e("FastJsonRequest", "解析json出错," + url, e);
            } catch (Exception e) {
                Log.e("FastJsonRequest", "解析json的过程中出错," + url, e);
            }
            // Reached even after a JSON failure, so those failures never reach the error listener.
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    private OSResponse<T> parseJsonBean(final JSONObject o) throws org.json.JSONException {
        OSResponse<T> jsonBean = new OSResponse<T>();
        // Without a code the envelope is treated as unrecognised, and message and obj are not
        // read.
        if (o == null || o.isNull("code")) {
            return jsonBean;
        }
        jsonBean.setCode(Enums.ResultCodes.parseCode(o.getInt("code")));
        if (!o.isNull("message")&&o.getString("message")!=null) {
            jsonBean.setMessage(o.getString("message"));
        }
        // Empty obj text is skipped, which also keeps substring(0, 1) below from running on an
        // empty string.
        if (!o.isNull("obj")&&o.getString("obj")!=null&&o.getString("obj").length()>0) {
            final String result = o.getString("obj");
            // For String targets the raw text is wrapped whole through the String(String)
            // constructor, so JSON arrays or objects stay as unparsed text.
            if (String.class.equals(mClazz)) {
                try {
                    jsonBean.setObj(mClazz.getConstructor(String.class).newInstance(new String(result)));
                } catch (Exception e) {
                    Log.e("FastJsonRequest", "返回的结果是字符串的时候通过反射创建字符串类型的时候出错");
                }
            } else if (result.substring(0, 1).equals("[")) {
                jsonBean.setList(JSON.parseArray(result, mClazz));
            } else {
                jsonBean.setObj(JSON.parseObject(result, mClazz));
            }
        }

        return jsonBean;
    }
}
