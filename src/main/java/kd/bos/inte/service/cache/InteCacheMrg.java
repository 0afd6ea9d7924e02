/*
 * Wraps one distributed sessionless cache region, INTE, which holds string values grouped by type
 * and key. Timezone types are built as a constant prefix plus the current account id, so each
 * account's entries sit apart and can be dropped as a whole type. Besides data, a key may hold the
 * DATA_LOADED marker written by loaded. isLoaded accepts that marker while isData rejects it,
 * which lets callers tell a stored record from a key that was marked without one.
 */
package kd.bos.inte.service.cache;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.KDBizException;

public class InteCacheMrg {

	private InteCacheMrg() {
	}

	/**
	 * 集成子系统标识
	 */
	private static final String INTE_REGION = "INTE";

	/**
	 * Created once at class load and shared by every method.
	 */
	private static DistributeSessionlessCache cache =
			CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(INTE_REGION,
					new DistributeCacheHAPolicy(true, true));

	/**
	 * 集成缓存key前缀
	 */
	private static final String INTE = "INTE_";

	/**
	 * 系统时区信息缓存
	 */
	public static final String SYS_TIMEZONE = INTE + "SYS_TIMEZONE";

	/**
	 * 用户时区信息缓存
	 */
	public static final String USER_TIMEZONE = INTE + "USER_TIMEZONE";

	/**
	 * 组织时区信息缓存
	 */
	public static final String ORG_TIMEZONE = INTE + "ORG_TIMEZONE";
	
	/**
	 * 根据业务组织信息查询归属组织时区信息缓存
	 */
	public static final String BIZ_ORG_TIMEZONE = INTE + "BIZ_ORG_TIMEZONE";

	public static final String DATA_LOADED = "DATA_LOADED";

	/**
	 * Throws KDBizException when the account id is null or empty, so the type builders and
	 * clearAllCache fail without an account in context.
	 */
	private static String getAcctId() {
		String acctId = CacheKeyUtil.getAcctId();
		if (acctId == null || acctId.length() == 0) {
			throw new KDBizException(ResManager.loadKDString("当前租户不能为空。",
					"InteCacheMrg_0", "bos-mservice-int"));
		}
		return acctId;
	}

	public static String getType4SysTimeZone() {
		// For account id 100 this gives INTE_SYS_TIMEZONE_100.
		return SYS_TIMEZONE + '_' + getAcctId();
	}

	public static String getType4UserTimeZone() {
		return USER_TIMEZONE + '_' + getAcctId();
	}

	public static String getType4OrgTimeZone() {
		return ORG_TIMEZONE + '_' + getAcctId();
	}

	/**
	 * Removes only the system, user and organization types of the current account.
	 */
	public static void clearAllCache() {
		cache.removeType(getType4SysTimeZone());
		cache.removeType(getType4UserTimeZone());
		cache.removeType(getType4OrgTimeZone());
	}

	public static void clearCache(String type) {
		cache.removeType(type);
	}

	public static void clearCache(String type, String key) {
		cache.remove(type, key);
	}

	public static void clearCacheWithPrefix(String type, String keyPrefix) {

		Map<String, String> kvs = cache.getAll(type);
		if (kvs == null || kvs.size() <= 0) {
			return;
		}
		// Sized for every entry, then trimmed: with 5 entries of which 2 match, copyOf passes a
		// 2-element array to remove.
		String[] keys = new String[kvs.size()];
		int i = 0;
		for (String key : kvs.keySet()) {
			if (key.startsWith(keyPrefix)) {
				keys[i++] = key;
			}
		}
		cache.remove(type, Arrays.copyOf(keys, i));
	}

	public static String getCache(String type, String key) {
		return (String) cache.get(type, key);
	}

	public static void putCache(String type, String key, String value) {
		cache.put(type, key, value);
	}

	public static void putCache(String type, String key, String value, int timeout, TimeUnit timeUnit) {
		cache.put(type, key, value, timeout, timeUnit);
	}

	public static void putCache(String type, Map<String, String> values) {
		cache.put(type, values);
	}

	public static Map<String, String> getCache(String type) {
		return cache.getAll(type);
	}

	public static void loaded(String type, String key) {
		cache.put(type, key, DATA_LOADED);
	}

	public static boolean isData(String value) {
		// Example: null, empty and DATA_LOADED give false, while a JSON record gives true.
		return value != null && value.length() != 0 && !value.equals(DATA_LOADED);
	}

	public static boolean isLoaded(String value) {
		return value != null && value.length() != 0;
	}

}
