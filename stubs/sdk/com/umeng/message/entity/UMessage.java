/*
 * Stand-in for Umeng push's message entity, which no package registry serves. A push message is a
 * JSON object whose "body" holds the app's own "custom" text.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public String custom;

    public JSONObject mRaw;

    public UMessage(JSONObject raw) {
        mRaw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body != null && body.has("custom")) {
            custom = body.optString("custom");
        }
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
