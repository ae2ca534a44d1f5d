/*
 * Declares an empty class that holds no keys or methods.
 */
package com.solrilio.tvalbum.preferences;

public class IntentKeys {
}
