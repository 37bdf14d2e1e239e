/*
 * Runs HTTP requests described by Request objects through one shared Apache HttpClient and turns
 * each reply into a Response. submit hands a RequestTask to a fixed thread pool. The task posts a
 * start notice to the main thread, calls sendRequest, then posts the result there. sendRequest
 * stores the request in an instance field that createRequest, attachBody, needsBody and
 * performHttp all read, so it is synchronized and one client runs one request at a time. For
 * cache-enabled requests, replies with errCode 0 are kept in a static map shared by all clients
 * and keyed by getCacheKey.
 */
package com.umeng.comm.core.nets.http;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.RequestParams;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.uitls.NetworkUtils;
import com.umeng.comm.core.utils.Log;
import com.umeng.comm.core.utils.ResFinder;
import com.umeng.comm.core.utils.ToastMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类负责执行一个HTTP请求。
 *
 */
public class HttpRequestClient {

    /**
     * Both timeouts are in milliseconds, so 20 * 1000 gives 20 seconds for connecting and 20
     * seconds for waiting on socket reads; defaultParams applies them to every request.
     */
    public static final int CONNECT_TIMEOUT = 20 * 1000;
    public static final int SO_TIMEOUT = 20 * 1000;

    private static final String TAG = HttpRequestClient.class.getName();
    /**
     * The pool size equals availableProcessors(), so a four-core device runs up to four
     * RequestTasks at once; tasks for the same client still queue on the synchronized sendRequest.
     */
    private static ExecutorService THREAD_POOL = Executors.newFixedThreadPool(Runtime
            .getRuntime().availableProcessors());

    /**
     * Bound to the main Looper so that start and result callbacks run on the UI thread; posts run
     * in the order they were made, so onStart comes before dispatchResponse for the same task.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static and concurrent because every client instance and pool thread reads and writes it;
     * this class never removes entries, so a cached key keeps returning the same Response object.
     */
    private static Map<String, Response> responseCache = new ConcurrentHashMap<String, Response>();

    /**
     * One params object shared by all requests; defaultParams writes the same values into it on
     * each call and returns this same instance.
     */
    private static HttpParams httpParams = new BasicHttpParams();
    private static HttpClient httpClient = AndroidHttpClient.newInstance("android");

    /**
     * The request being run; sendRequest sets it, and the HTTP helpers below read it, so they can
     * only run after it is set.
     */
    private Request<?> request;

    /**
     * 向线程池中提交一个Request任务， Request在该任务中会被执行
     * 
     * @param request http任务
     */
    public void submit(final Request<?> request) {
        // Returns at once; the listener's onStart and the response arrive later on the main thread
        // through notifyStart and deliverResponse.
        THREAD_POOL.execute(new RequestTask(this, request));
    }

    /**
     * Called from the pool thread; StartNotifyTask makes the listener call on the main thread.
     */
    final void notifyStart(final Request<?> request) {
        mainHandler.post(new StartNotifyTask(this, request));
    }

    /**
     * Posts the outcome to the main thread; the response is null when the request was null or when
     * buildResponse returned null.
     */
    void deliverResponse(final Request<?> request, final Response response) {
        mainHandler.post(new ResultNotifyTask(this, request, response));
    }

    /**
     * Returns a cached Response when caching is on and the key is present; otherwise it runs the
     * request. prepare() runs before the key is read and before the cache check, so it runs even
     * on a cache hit. A null request gives null.
     */
    public synchronized Response sendRequest(Request<?> request) {
        Response result = null;
        if (request == null) {
            Log.e(TAG, "### The Http request is null.");
        } else {
            this.request = request;
            this.request.prepare();
            String cacheKey = request.getCacheKey();
            // 如果启用缓存，并且缓存中存在该请求, 则直接从缓存中获取数据。
            if (request.isCacheEnabled() && responseCache.containsKey(cacheKey)) {
                result = responseCache.get(cacheKey);
            } else {
                // The JSON may be null (for a non-200 status or an empty body) or an error object
                // from buildErrorJson; exceptions do not reach this method.
                JSONObject jsonResult = executeRequest(this.request);
                result = this.request.buildResponse(jsonResult);

                if (result != null) {
                    // Runs before the cache check below, which reads result.errCode.
                    result.parseJsonResult();
                }

                // 启用缓存，并且请求结果无错误时，放到请求缓存中
                if (request.isCacheEnabled() && result != null && result.errCode == 0) {
                    // Only replies with errCode 0 are stored, so a failed request goes to the
                    // network again on the next call.
                    responseCache.put(cacheKey, result);
                    Log.d(TAG, "### 添加到缓存");
                }
            }
        }
        return result;
    }

    /**
     * 运行Http 请求
     * 
     * @param request
     * @return 请求结果： 若请求成功，则返回根据返回结果构建的JSONObject对象, 若请求失败， 则返回 构建异常的
     *         JSONObject对象
     */
    protected JSONObject executeRequest(Request<?> request) {
        logRequest(this.request);
        String errMsg = "";
        // 默认错误码, 连接超时时也使用该错误码
        int errCode = -102;
        try {
            // Any exception from building, sending or parsing is mapped below; a null result from
            // performHttp is returned as is, with no toast.
            return performHttp();
        } catch (HttpHostConnectException e) {
            Log.e(TAG, "无法连接到服务器,请检查您的网络~");
            // -101 means the connection to the server host could not be made.
            errCode = -101;
            errMsg = ResFinder.getString("umeng_comm_http_conn_failed");

        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            // Timeouts keep the default -102 and only set the message.
            Log.e(TAG, "服务器连接超时,请检查您的网络~");
            errMsg = ResFinder.getString("umeng_comm_http_time_out");
        } catch (Exception e) {
            e.printStackTrace();
            // -103 covers everything else, including a JSONException from a malformed body and
            // other IOExceptions; errMsg keeps its initial value here.
            errCode = -103;
        }

        // Reached only on failure; the toast is shown for every kind of failure before the error
        // JSON is returned.
        ToastMsg.toastOnUIThread(errMsg);
        return buildErrorJson(errMsg, errCode);
    }

    /**
     * 构建一个包含错误信息和错误码的JSONObject对象
     * 
     * @param msg 错误信息
     * @param errorCode 错误码
     * @return JSONObject : err_msg --> msg; err_code --> errorCode
     */
    private JSONObject buildErrorJson(String msg, int errorCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("err_msg", msg);
            result.put("err_code", errorCode);
        } catch (JSONException e1) {
            // put only throws for a null key here, which cannot happen, so the returned object
            // holds both fields.
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * The order matters: headers and body must be attached before execute, and parsing reads the
     * executed response. The helpers read this.request, not the local HttpRequestBase of the same
     * name.
     */
    private JSONObject performHttp() throws ClientProtocolException, IOException, JSONException {
        HttpRequestBase request = createRequest();
        addHeaders(request, this.request.getHeaders());
        attachBody(request);
        HttpResponse httpResponse = httpClient.execute(request);
        return parseResponse(httpResponse);
    }

    // 包含read_tag的请求，将url中最后一个"?"替换为"&"
    private String buildGetUrl(Request<?> request) {
        String getUrl = request.getQueryUrl();
        StringBuilder urlBuilder = new StringBuilder(getUrl);

        // The check uses getUrl(), but the rewrite applies to getQueryUrl(); for example
        // "a?b=1?c=2" becomes "a?b=1&c=2", and the first "?" stays in place.
        if (request.getUrl().contains("read_tag")) {
            int lastIndex = urlBuilder.lastIndexOf("?");
            getUrl = urlBuilder.replace(lastIndex, lastIndex + 1, "&").toString();
        } else {
            getUrl = request.getQueryUrl();
        }
        return getUrl;
    }

    /**
     * PUT and POST use getUrl() and get their body later from attachBody; GET goes through
     * buildGetUrl, and DELETE uses the query URL.
     */
    protected HttpRequestBase createRequest() {
        HttpRequestBase requestBase = null;
        switch (request.getHttpMethod()) {
            case PUT:
                requestBase = new HttpPut(request.getUrl());
                break;
            case POST:
                requestBase = new HttpPost(request.getUrl());
                break;
            case GET:
                requestBase = new HttpGet(buildGetUrl(request));
                break;
            case DELETE:
                requestBase = new HttpDelete(request.getQueryUrl());
                break;
        }

        // Every request receives the same shared params object from defaultParams.
        requestBase.setParams(defaultParams());
        return requestBase;
    }

    /**
     * Reapplies fixed settings on each call: 20 s connect and read timeouts, TCP_NODELAY, no
     * stale-connection check, HTTP/1.1 and Expect: 100-continue.
     */
    private static HttpParams defaultParams() {

        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        return httpParams;
    }

    /**
     * Only POST and PUT get a body; needsBody ensures the request is an HttpPost or HttpPut, which
     * keeps the cast valid.
     */
    protected void attachBody(HttpRequestBase request) throws UnsupportedEncodingException {
        if (needsBody()) {
            applyEntity((HttpEntityEnclosingRequestBase) request, this.request);
        }
    }

    private boolean isStatusOk(HttpResponse httpResponse) {
        return httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    /**
     * Returns null for any status other than 200, for a missing entity and for an empty body;
     * otherwise it parses the decoded text as a JSON object and throws JSONException if the text
     * is not one.
     */
    protected JSONObject parseResponse(final HttpResponse httpResponse) throws IOException,
            JSONException {
        JSONObject json = null;
        // 如果状态码不是200,不解析数据
        if (!isStatusOk(httpResponse)) {
            if (httpResponse.getEntity() != null) {
                // Consuming the content releases the connection back to the client even though the
                // body is ignored.
                httpResponse.getEntity().consumeContent();
            }
            return json;
        }

        String content = null;
        HttpEntity entity = httpResponse.getEntity();
        if (entity != null) {
            InputStream instream = entity.getContent();
            // Only the first Content-Encoding header is checked; values other than gzip or deflate
            // are read as plain text.
            Header header = httpResponse.getFirstHeader("Content-Encoding");

            // 通过GZIPInputStream解析获取到的entity
            if (isGzip(header)) {
                Log.i(TAG, "  Use GZIPInputStream get data....");
                instream = new GZIPInputStream(instream);
            } else if (isDeflate(header)) {
                Log.i(TAG, "  Use InflaterInputStream get data....");
                instream = new InflaterInputStream(instream);
            }

            content = NetworkUtils.convertStreamToString(instream);
            if (!TextUtils.isEmpty(content)) {
                json = new JSONObject(content);
            }
        }
        return json;
    }

    private boolean isGzip(Header header) {
        // The match ignores case, so "GZIP" also selects the gzip stream; a missing header gives
        // false.
        return header != null && (header.getValue()).equalsIgnoreCase("gzip");
    }

    private boolean isDeflate(Header header) {
        return header != null && (header.getValue()).equalsIgnoreCase("deflate");
    }

    /**
     * Adds one text part per list element under the same key, which is how repeated parameters
     * such as id lists are sent; an empty list adds nothing.
     */
    private void addListParts(MultipartEntity entity, String key, List<String> values)
            throws UnsupportedEncodingException {
        for (String value : values) {
            entity.addPart(key, new StringBody(value, Charset.defaultCharset()));
            Log.d(TAG, "### 同名参数 : " + value);
        }
    }

    private boolean hasMultipartParams(Request<?> request) {
        // Multipart is used when there is at least one text parameter or one file parameter.
        return request.getParams().getTextParams().size() > 0
                || request.getParams().getFileParams().size() > 0;
    }

    /**
     * With any text or file parameter, the whole body is multipart and getContent() is not sent.
     * With none, the body is a UTF-8 form with the single field content, so a null content sends
     * "content=".
     */
    private void applyEntity(HttpEntityEnclosingRequestBase request, Request<?> baseRequest)
            throws UnsupportedEncodingException {

        String content = "";
        if (baseRequest.getContent() == null) {
            content = "";
        } else {
            content = baseRequest.getContent().toString();
        }

        final Map<String, Object> params = baseRequest.getParams().getTextParams();

        if (hasMultipartParams(baseRequest)) {// 如果有参数则以multipart方式传输数据
            MultipartEntity entity = new MultipartEntity();

            // 添加字符串类型数据
            addParams(entity, params);
            // 添加二进制数据
            addFileParts(entity, baseRequest.getParams().getFileParams());
            request.setEntity(entity);
        } else {// 直接提交内容
            // Capacity 1 because exactly one pair is added.
            List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
            pairs.add(new BasicNameValuePair("content", content));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
            request.setEntity(formEntity);
        }
    }

    /**
     * Walks every text parameter; List values fan out through addListParts, and other values are
     * sent with toString().
     */
    private void addParams(MultipartEntity entity, final Map<String, Object> params)
            throws UnsupportedEncodingException {

        Object value;
        for (String key : params.keySet()) {
            value = params.get(key);
            // 有同名参数则添加同名参数
            if (isList(value)) {
                List<String> values = (List<String>) value;
                addListParts(entity, key, values);
            } else {
                // Single values use the platform default charset, as list elements do.
                entity.addPart(key, new StringBody(params.get(key).toString(), Charset
                        .defaultCharset()));
            }
        }
    }

    private void addFileParts(MultipartEntity entity, List<RequestParams.FileParam> fileParams) {
        for (RequestParams.FileParam pair : fileParams) {
            byte[] value = pair.data;
            // Null or empty byte arrays are skipped; when no file name is given, the part is named
            // with the current time in milliseconds.
            if (value == null || value.length < 1) {
                continue;
            }
            String filename = TextUtils.isEmpty(pair.fileName) ? ("" + System.currentTimeMillis())
                    : pair.fileName;
            // ByteArrayBody BodyPart
            ByteArrayBody body = new ByteArrayBody(value, filename);
            entity.addPart(pair.paramName, body);
            Log.i(TAG, "二进制参数: flle param , param name :  " + pair.paramName + ", file name : "
                    + pair.fileName + ", body size =" + body.getContentLength());
        }
    }

    /**
     * Fixed headers go first. Caller headers follow through addHeader, so a caller header with the
     * same name is sent in addition to the fixed one instead of replacing it.
     */
    private void addHeaders(AbstractHttpMessage request, Map<String, String> headers) {
        // 请求gzip方式的数据
        request.addHeader("Accept-Encoding", "gzip");
        request.addHeader("Keep-Alive", "true");

        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.get(key));
            }
        }
    }

    private boolean isList(Object object) {
        return object instanceof List;
    }

    protected boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Matches the two methods that createRequest builds as entity-enclosing requests.
     */
    private boolean needsBody() {
        return request.getHttpMethod() == Request.HttpMethod.POST
                || request.getHttpMethod() == Request.HttpMethod.PUT;
    }

    /**
     * The debug log shows the URL, method, text parameters and headers; file parameters are not
     * logged.
     */
    protected void logRequest(Request<?> request) {
        Log.d(TAG, "### HTTP请求 : " + "url = " + request.getUrl() + ", 请求方法 : "
                + this.request.getHttpMethod().toString()
                + ", params : " + request.getParams().getTextParams() + ", headers = "
                + request.getHeaders());
    }
}
