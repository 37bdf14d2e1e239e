// Stand-in for the Umeng community SDK's Request: a community API call. Its URL is the path given by the
// subclass under the server address of the setting CommunityServerUrl (a system property, else
// /standin.properties on the classpath).
package com.umeng.comm.core.nets;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.listeners.Listeners;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class Request<T extends Response> {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    protected static String TAG = Request.class.getSimpleName();

    protected RequestParams params = new RequestParams();

    protected boolean cacheEnabled = false;

    private final HttpMethod httpMethod;
    private final String path;
    private final Listeners.FetchListener<T> listener;

    public Request(HttpMethod method, String url) {
        this(method, url, null);
    }

    public Request(HttpMethod method, String url, Listeners.FetchListener<T> listener) {
        this.httpMethod = method;
        this.path = url;
        this.listener = listener;
    }

    /**
     * The common parameter: the logged-in user's id, when there is one.
     */
    protected void prepareParams() {
        String uid = CommConfig.getConfig().loginedUser.id;
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
    }

    /** Fills the parameters afresh. */
    public void prepare() {
        params = new RequestParams();
        prepareParams();
    }

    public RequestParams getParams() {
        return params;
    }

    public Listeners.FetchListener<T> getListener() {
        return listener;
    }

    @SuppressWarnings("unchecked")
    public void dispatchResponse(Response response) {
        if (listener != null) {
            listener.onComplete((T) response);
        }
    }

    public String getCacheKey() {
        return getQueryUrl();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * @return the response class named by the subclass's type argument, made from json (null when the
     *         server gave no JSON)
     */
    @SuppressWarnings("unchecked")
    public T buildResponse(JSONObject json) {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        try {
            return ((Class<T>) type.getActualTypeArguments()[0]).getConstructor(JSONObject.class)
                    .newInstance(json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    public String getUrl() {
        String server = System.getProperty("CommunityServerUrl");
        if (server == null) {
            Properties settings = new Properties();
            try (InputStream in = Request.class.getResourceAsStream("/standin.properties")) {
                settings.load(in);
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("no setting CommunityServerUrl", e);
            }
            server = settings.getProperty("CommunityServerUrl");
        }
        return server + path;
    }

    /**
     * @return the URL with the text parameters as its query ("?" only when there are any)
     */
    public String getQueryUrl() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.getTextParams().entrySet()) {
                Object value = entry.getValue();
                for (Object item : value instanceof List ? (List<?>) value : Collections
                        .singletonList(value)) {
                    query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(item.toString(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return getUrl() + query;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /** The requests here send their data as parameters, so there is no other content. */
    public Object getContent() {
        return null;
    }
}
