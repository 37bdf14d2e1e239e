/*
 * Background job that runs one Request on a pool thread: it posts the start notice, blocks in
 * sendRequest, then posts the Response, even a null one, to the main thread.
 */
package com.umeng.comm.core.nets.http;

import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;

class RequestTask implements Runnable {
    final Request request;
    final HttpRequestClient client;

    RequestTask(HttpRequestClient client, Request<?> request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        client.notifyStart(request);
        Response response = client.sendRequest(request);
        // 将请求结果回调给上层逻辑
        client.deliverResponse(request, response);
    }
}
