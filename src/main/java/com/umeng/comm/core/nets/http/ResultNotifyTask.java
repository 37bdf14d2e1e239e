/*
 * Main-thread callback that hands the Response from sendRequest, which can be null, to the
 * request's dispatchResponse once the request has finished.
 */
package com.umeng.comm.core.nets.http;

import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;

class ResultNotifyTask implements Runnable {
    final Response response;
    final Request request;
    final HttpRequestClient client;

    ResultNotifyTask(HttpRequestClient client, Request request, Response response) {
        this.client = client;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        request.dispatchResponse(response);
    }

}
