/*
 * Empty marker interface that declares no methods and adds no behaviour.
 */
package com.solrilio.tvalbum.data;

public interface DataSource {

}
