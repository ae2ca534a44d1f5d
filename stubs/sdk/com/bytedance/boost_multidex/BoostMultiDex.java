/*
 * Stand-in for ByteDance's BoostMultiDex (com.bytedance.boost:boost-multidex), which no package
 * registry serves. The real library speeds up loading secondary dex files on old devices; this
 * host loads every class itself, so there is nothing to install.
 */
package com.bytedance.boost_multidex;

import android.content.Context;

public class BoostMultiDex {

    public static void install(Context context) {
    }
}
