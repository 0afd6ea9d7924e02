/*
 * Caches format maps per plan id in a local memory cache, keyed by the id's string form, so
 * putFormatByPlanId stores what getFormatByPlanId reads.
 */
package kd.bos.inte.service.cache;

import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;

public class FormatCache {

	private static final String I_18 = "i18";

	private static final String INT_FORMAT = "int_format";

	private static LocalMemoryCache localCache;
	static {
		// Built once at class load, with a timeout of 3600 and room for up to 100 items.
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(3600);
		info.setMaxItemSize(100);

		localCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(I_18,
				INT_FORMAT, info);
	}

	public static Map<String,List<String>> getFormatByPlanId(Long planId) {

		// The cast is unchecked, and a null planId throws NullPointerException at toString.
		Map<String,List<String>> formatMap = (Map<String, List<String>>) localCache.get(planId.toString());

		return formatMap;
	}

	public static void putFormatByPlanId(Long planId,Map<String,List<String>> formatMap) {
		localCache.put(planId.toString(), formatMap);
	}
}
