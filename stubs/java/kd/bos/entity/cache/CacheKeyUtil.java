// Stand-in for the Kingdee Cosmic platform: the current account id for cache keys.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

    public static String getAcctId() {
        RequestContext ctx = RequestContext.get();
        return ctx == null ? null : ctx.getAccountId();
    }
}
