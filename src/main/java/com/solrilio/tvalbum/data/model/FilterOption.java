/*
 * Filter option mapped by Gson, holding a name and its choices, given either as one
 * comma-separated string or as a list of child maps.
 */
package com.solrilio.tvalbum.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class FilterOption extends JsonPrint {
    @SerializedName("name")
    public String mName;
    @SerializedName("values")
    public String mValues;
    @SerializedName("children")
    public List<Map<String, String>> mChildren;

    public String getName() {
        return mName;
    }

    /**
     * 返回value
     */
    public String[] getValueArray() {
        // A values string containing a comma wins and is split, e.g. "red,blue" gives [red, blue].
        // Otherwise the children's "name" entries are used in order, with null slots for null maps
        // or maps lacking that key. A single value with no comma is not returned, and with no
        // children the result is null.
        if (mValues != null && mValues.contains(",")) {
            return mValues.split(",");
        }else if(mChildren != null){
            String[] strings = new String[mChildren.size()];
            for (int i = 0; i < strings.length; i++) {
                Map<String, String> map = mChildren.get(i);
                if (map != null && map.containsKey("name")) {
                    strings[i] = map.get("name");
                }
            }
            return strings;
        }
        return null;
    }

    public String getValues() {
        return mValues;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setValues(String values) {
        mValues = values;
    }
}
