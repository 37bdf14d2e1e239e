/*
 * Main-thread callback posted before the request is sent; it calls the listener's onStart when the
 * request has a listener and otherwise does nothing.
 */
package com.umeng.comm.core.nets.http;

import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;

class StartNotifyTask implements Runnable {

    final Request request;
    final HttpRequestClient client;

    StartNotifyTask(HttpRequestClient client, Request<?> request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        Listeners.FetchListener listener = request.getListener();
        if (listener != null) {
            listener.onStart();
        }
    }
}
