// Stand-in for the Umeng community SDK's Listeners: the callbacks of a request.
package com.umeng.comm.core.listeners;

import com.umeng.comm.core.nets.Response;

public class Listeners {

    public interface FetchListener<T> {
        void onStart();

        /** Gets the parsed response on the main thread. */
        void onComplete(T response);
    }

    public interface CommListener extends FetchListener<Response> {
    }
}
