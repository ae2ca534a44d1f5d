/*
 * Base for the model classes: toString serializes the whole object to JSON with a new Gson
 * instance on each call.
 */
package com.solrilio.tvalbum.data.model;

import com.google.gson.Gson;

/**
 * 打印json格式
 */
public class JsonPrint {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
