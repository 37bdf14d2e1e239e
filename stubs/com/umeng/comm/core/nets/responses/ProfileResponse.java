// Stand-in for the Umeng community SDK's ProfileResponse: the profile of the user asked for.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class ProfileResponse extends Response {

    public CommUser result;

    public ProfileResponse(JSONObject json) {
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
