// Stand-in for the Kingdee Cosmic platform: collection checks for OpenAPI code.
package kd.bos.openapi.common.util;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
