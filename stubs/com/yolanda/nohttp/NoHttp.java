// Stand-in for the NoHttp library (com.yolanda.nohttp), written for this app: creates request queues and
// requests whose body is read as a JSONObject.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class NoHttp {

    /**
     * Nothing needs setting up; kept for the app's start-up call.
     */
    public static void initialize(Context context) {
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    /**
     * A body that is not a JSON object gives an empty JSONObject, so reading "code" from it throws
     * JSONException (the app's parse-error path) instead of a NullPointerException.
     */
    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<JSONObject>(url, method) {
            @Override
            protected JSONObject parseResponse(String body) {
                try {
                    return new JSONObject(body);
                } catch (JSONException e) {
                    return new JSONObject();
                }
            }
        };
    }
}
