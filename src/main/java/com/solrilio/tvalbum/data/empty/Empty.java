/*
 * Generic placeholder whose take() always returns null, whatever type argument it is given.
 */
package com.solrilio.tvalbum.data.empty;

public class Empty<T> {
    public T take() {
        return null;
    }
}
