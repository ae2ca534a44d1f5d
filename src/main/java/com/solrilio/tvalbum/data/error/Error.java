/*
 * Abstract failure holder: subclasses supply the Throwable through error(), and take() always
 * returns null.
 */
package com.solrilio.tvalbum.data.error;

public abstract class Error<T> {
    public abstract Throwable error();
    public T take(){
        return null;
    }
}
