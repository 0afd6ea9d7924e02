// Stand-in for the Kingdee Cosmic platform: a backport Arrays.asList returning a raw, mutable List.
package com.tongtech.backport.java.util;

import java.util.ArrayList;
import java.util.List;

public class Arrays {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List asList(Object... a) {
        return new ArrayList(java.util.Arrays.asList(a));
    }
}
