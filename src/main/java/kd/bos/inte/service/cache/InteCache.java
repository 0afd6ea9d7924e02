/*
 * Caches timezone records for the system, a user or an organization as JSON strings in the shared
 * distributed cache managed by InteCacheMrg. Each getter reads the string under a per-account type
 * and key, and deserializes it only when it holds real data. Each updater serializes the record,
 * or removes the entry when given null. The system entry uses the fixed key sysTimezone, while
 * user and organization entries use the id's decimal string.
 */
package kd.bos.inte.service.cache;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.entity.EntityMetadataCache;

public class InteCache {

	/**
	 * Entity id whose metadata type drives deserialization, whatever type the cached record was
	 * serialized with.
	 */
	public static final String ENTITY_ID_TIMEZONE = "inte_timezone";

	/**
	 * 获取系统时区
	 */
	public static DynamicObject getSystemTimezone() {
		return getTimezone("sysTimezone", InteCacheMrg.getType4SysTimeZone());
	}

	/**
	 * 更新系统时区缓存
	 *
	 * @param sysTimezoneDO 时区信息 如果为null 标识删除缓存
	 */
	public static void updateSystemTimezoneCache(DynamicObject sysTimezoneDO) {
		updateTimezoneCache("sysTimezone", InteCacheMrg.getType4SysTimeZone(), sysTimezoneDO);
	}

	/**
	 * 获取用户时区
	 */
	public static DynamicObject getUserTimezone(Long userID) {
		// A null userID throws NullPointerException on toString.
		return getTimezone(userID.toString(), InteCacheMrg.getType4UserTimeZone());
	}

	/**
	 * 更新用户时区缓存
	 *
	 * @param userTimezone 时区信息 如果为null 标识删除缓存
	 */
	public static void updateUserTimezoneCache(Long userID, DynamicObject userTimezone) {
		updateTimezoneCache(userID.toString(), InteCacheMrg.getType4UserTimeZone(), userTimezone);
	}

	/**
	 * 获取组织时区
	 */
	public static DynamicObject getOrgTimezone(Long orgID) {
		return getTimezone(orgID.toString(), InteCacheMrg.getType4OrgTimeZone());
	}

	/**
	 * 更新组织缓存
	 *
	 * @param orgID 组织id 如果为null 不更新缓存
	 * @param orgTimezone 时区信息 如果为null 标识删除缓存
	 */
	public static void updateOrgTimezoneCache(Long orgID, DynamicObject orgTimezone) {
		if (orgID == null) {
			return;
		}
		updateTimezoneCache(orgID.toString(), InteCacheMrg.getType4OrgTimeZone(), orgTimezone);
	}

	/**
	 * Returns null for a missing or empty entry and for the DATA_LOADED marker: a cached
	 * DATA_LOADED passes isLoaded but fails isData, so it yields null.
	 */
	private static DynamicObject getTimezone(String key, String type) {
		DynamicObject timezone = null;
		String timezoneCache = InteCacheMrg.getCache(type, key);
		if (InteCacheMrg.isLoaded(timezoneCache) && InteCacheMrg.isData(timezoneCache)) {
			DynamicObjectType dt = EntityMetadataCache.getDataEntityType(ENTITY_ID_TIMEZONE);
			timezone = (DynamicObject) new DcJsonSerializer(
					new ListDcxmlBinder(false, Collections.singletonList(dt)))
					.deserializeFromString(timezoneCache, null);
		}

		return timezone;
	}

	private static void updateTimezoneCache(String key, String type,
                                            DynamicObject timezone) {
		if (timezone == null) {
			InteCacheMrg.clearCache(type, key);
			return;
		}
		// Serializes with the record's own entity type, while reads always use the inte_timezone
		// type.
		String timezoneCache = new DcJsonSerializer(new ListDcxmlBinder(false,
				Collections.singletonList(timezone.getDataEntityType())))
				.serializeToString(timezone, null);
		InteCacheMrg.putCache(type, key, timezoneCache);
	}

}
