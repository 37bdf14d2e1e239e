// Stand-in for the Umeng community SDK's LoginResponse: the logged-in user the server returns.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class LoginResponse extends Response {

    public CommUser result;

    public LoginResponse(JSONObject json) {
        super(json);
    }

    @Override
    public void parseJsonResult() {
        super.parseJsonResult();
        JSONObject data = dataObject();
        if (data != null) {
            result = parseUser(data);
        }
    }
}
