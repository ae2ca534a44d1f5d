/*
 * Contract for any source of a token string; JsonToken implements it.
 */
package com.solrilio.tvalbum.data.model;

public interface Token {
    String getToken();
}
