package com.pellarix.ysbei.beans;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: {"REP_BODY":{"RSPCOD":..,"RSPMSG":..,...}}. RSPCOD "000000" is success.
 */
public class BasicResponse {
    public static final String SUCCESS = "000000";
    private final JSONObject jsonBody;

    public BasicResponse(byte[] response, Context context) throws JSONException {
        jsonBody = new JSONObject(new String(response)).optJSONObject("REP_BODY");
    }

    /** This answer, or null when it holds no REP_BODY. */
    public BasicResponse getResult() {
        return jsonBody == null ? null : this;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(jsonBody.optString("RSPCOD"));
    }

    public String getMsg() {
        return jsonBody.optString("RSPMSG");
    }

    /** The REP_BODY object. */
    public JSONObject getJsonBody() {
        return jsonBody;
    }
}
