/*
 * Returns false when the value is an Empty or Error marker object, and true for any other value,
 * including null.
 */
package com.solrilio.tvalbum.data;

import com.solrilio.tvalbum.data.empty.Empty;
import com.solrilio.tvalbum.data.error.Error;

public class ExceptionHandler<T> {

    public boolean handler(T t) {
        if (t instanceof Empty) {
            return false;
        }
        if (t instanceof Error) {
            return false;
        }
        return true;
    }

}
