/*
 * Checked exception that carries only a message string.
 */
package com.solrilio.tvalbum.api.v1;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
