// Stand-in for the Umeng community SDK's SimpleResponse: a reply that carries only its error code.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class SimpleResponse extends Response {

    public SimpleResponse(JSONObject json) {
        super(json);
    }
}
