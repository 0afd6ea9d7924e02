/*
 * Keeps timezone and enabled-language data for the current account in a local memory cache and
 * loads it from database tables on a miss. User, org and business-org lookups each read a whole
 * table once into a map from id to timezone id, store it under its own key, then load the timezone
 * record by that id. When no usable id is found they fall back, in the end, to the system
 * timezone. The setters drop the cached map, reload it and put back a copy holding the new entry.
 * A static monitor guards the timezone map loads and a separate static lock with a 15-second wait
 * guards the language lists.
 */
package kd.bos.inte.service.cache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.utils.CountryConfigUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class InteCacheMrgNew {
    /**
     * Property read from the system timezone record, which may hold a timezone object or a bare
     * id.
     */
    public static final String TIMEZONE = "timezone";

    /**
     * Column label read from the timezone tables for the web or default timezone id.
     */
    public static final String FTIMEZONEID = "ftimezoneid";
    private static Log logger = LogFactory.getLog(InteCacheMrgNew.class);

    /**
     * Set once in the constructor and shared by every method; all cached maps and lists live here
     * under the key constants below.
     */
    private LocalMemoryCache localCache = null;

    /**
     * Static, so one monitor serialises timezone map loads across all instances and accounts.
     */
    private static Object lockObj = new Object();

    private static final String INTE_SYS_TIMEZONE = "inte-sys-timezone";

    private static final String INTE_ORG_TIMEZONE = "inte-org-timezone";

    private static final String INTE_USER_TIMEZONE_WEB = "inte-user-timezone_web";

    private static final String INTE_USER_TIMEZONE_MOBILE = "inte-user-timezone_mobile";

    private static final String INTE_BIZORG_TIMEZONE = "inte-bizorg-timezone";

    public static final String ENTITY_ID_TIMEZONE = "inte_timezone";

    public static final String ENTITY_ID_SYS_TIMEZONE = "inte_systimezone";

    private static final String INTE_ENABLED_LANGUAGE = "inte-enabledlanguage";

    private static final String INTE_ENABLED_MULTI_LANGUAGE = "inte-enabledmultilanguage";

    /**
     * Static lock for language-list loads; acquired with a timeout rather than blocking forever.
     */
    private static final ReentrantLock languageLock = new ReentrantLock();

    /**
     * Gets or creates the "inte" local cache scoped by the request's account id, so instances
     * built for the same account go to the same cache region.
     */
    public InteCacheMrgNew() {
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(3600);
        info.setMaxMemSize(300);
        localCache = CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache(RequestContext.getOrCreate().getAccountId(), "inte", info);
    }

    /**
     * Reads the single system-timezone record, which holds either a timezone object or a timezone
     * id, and caches the resolved timezone. Every other getter in the class ends up here as its
     * last fallback, and the result may be null.
     */
    public DynamicObject getSystemTimezone() {
        DynamicObject sysTimezone = (DynamicObject)this.localCache.get(INTE_SYS_TIMEZONE);
        if (sysTimezone == null) {
            // A null filter array passes no filters to the single-record load.
            QFilter[] filters = null;
            DynamicObject sysTimezoneDO = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ID_SYS_TIMEZONE, filters);
            if (sysTimezoneDO != null)
                if (sysTimezoneDO.get(TIMEZONE) != null && sysTimezoneDO.get(TIMEZONE) instanceof DynamicObject) {
                    sysTimezone = sysTimezoneDO.getDynamicObject(TIMEZONE);
                } else if (sysTimezoneDO.get(TIMEZONE) != null && sysTimezoneDO.get(TIMEZONE) instanceof Long) {
                    long sysTimezoneId = sysTimezoneDO.getLong(TIMEZONE);
                    sysTimezone = BusinessDataServiceHelper.loadSingleFromCache(sysTimezoneId, ENTITY_ID_TIMEZONE);
                }
            // The result is put even when it is null.
            this.localCache.put(INTE_SYS_TIMEZONE, sysTimezone);
        }
        return sysTimezone;
    }

    /**
     * Resolves a mobile user's timezone, falling back first to the web timezone, then to the
     * country default, then to the system timezone. For example, a user whose fmobiletimezoneid is
     * 0 ends up in getPCUserTimeZone.
     */
    public DynamicObject getMobUserTimeZone(Long userId) {
        Map<Long, Long> userTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_USER_TIMEZONE_MOBILE);
        // Double-checked load: the cache is read again inside the monitor so only the first
        // waiting thread queries the table.
        if (userTimezoneMap == null) synchronized (lockObj) {
            userTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_USER_TIMEZONE_MOBILE);
            userTimezoneMap = runUserTimezoneCheck("mobile", INTE_USER_TIMEZONE_MOBILE, userTimezoneMap);
        }
        if (userTimezoneMap == null)
            return getPCUserTimeZone(userId);
        Long timeZoneId = userTimezoneMap.get(userId);
        // JDBC getLong returns 0 for SQL NULL, so 0 means the user has no stored timezone.
        if (timeZoneId == null || timeZoneId == 0L)
            return getPCUserTimeZone(userId);
        DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType(ENTITY_ID_TIMEZONE, getTimeZoneSelector());
        Map<Object, DynamicObject> timeZoneMap = BusinessDataReader.loadFromCache(new Object[] { timeZoneId }, dt);
        // A non-empty result map's entry for the id is returned as is.
        if (timeZoneMap != null && timeZoneMap.size() > 0)
            return timeZoneMap.get(timeZoneId);
        return getPCUserTimeZone(userId);
    }

    /**
     * Resolves the web timezone of a user from t_int_usertimezone. A missing or zero id falls back
     * to the default timezone configured for the user's country.
     */
    public DynamicObject getPCUserTimeZone(Long userId) {
        Map<Long, Long> userTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_USER_TIMEZONE_WEB);
        if (userTimezoneMap == null) synchronized (lockObj) {
            userTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_USER_TIMEZONE_WEB);
            userTimezoneMap = runUserTimezoneCheck("web", INTE_USER_TIMEZONE_WEB, userTimezoneMap);
        }
        if (userTimezoneMap == null)
            return getUserDefaultTimezone(userId);
        Long timeZoneId = userTimezoneMap.get(userId);
        if (timeZoneId == null || timeZoneId == 0L)
            return getUserDefaultTimezone(userId);
        DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType(ENTITY_ID_TIMEZONE, getTimeZoneSelector());
        Map<Object, DynamicObject> timeZoneMap = BusinessDataReader.loadFromCache(new Object[] { timeZoneId }, dt);
        if (timeZoneMap != null && timeZoneMap.size() > 0)
            return timeZoneMap.get(timeZoneId);
        return getUserDefaultTimezone(userId);
    }

    /**
     * Uses the timezone configured for the user's country, or the system timezone when that id is
     * 0 or its record can't be loaded.
     */
    private DynamicObject getUserDefaultTimezone(Long userId) {
        Long timeZoneId = getUserDefaultTimeZoneId(userId);
        if (timeZoneId == 0L)
            return getSystemTimezone();
        DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType(ENTITY_ID_TIMEZONE, getTimeZoneSelector());
        Map<Object, DynamicObject> timeZoneMap = BusinessDataReader.loadFromCache(new Object[] { timeZoneId }, dt);
        if (timeZoneMap != null && timeZoneMap.size() > 0)
            return timeZoneMap.get(timeZoneId);
        return getSystemTimezone();
    }

    /**
     * Loads only the id and country of bos_user. It returns 0 when the user, the country or the
     * country's timezone configuration is missing, and 0 is the signal callers test for.
     */
    private Long getUserDefaultTimeZoneId(Long userId) {
        List<String> userPropList = new ArrayList<>();
        userPropList.add("id");
        userPropList.add("country");
        DynamicObjectType userDt = EntityMetadataCache.getSubDataEntityType("bos_user", userPropList);
        DynamicObject userDy = BusinessDataServiceHelper.loadSingleFromCache(userId, userDt);
        if (userDy == null || userDy.getDynamicObject("country") == null)
            return 0L;
        Map<String, DynamicObject> countryConfigMap = CountryConfigUtils.getCountryConfiguration(
                (Long)userDy.getDynamicObject("country").getPkValue());
        if (countryConfigMap.size() > 0 && countryConfigMap.get("timezone") != null) {
            // The map entry is a timezone object, so its primary key is the id returned.
            return (Long)countryConfigMap.get("timezone").getPkValue();
        }
        return 0L;
    }

    /**
     * Picks the mobile or web map by client type; any value other than "mobile" uses the web map.
     * Unlike the two methods above, any gap goes straight to the system timezone, with no
     * mobile-to-web or country step.
     */
    public DynamicObject getUserTimezone(Long userId, String clientType) {
        String userTimezoneKey = "mobile".equals(clientType) ? INTE_USER_TIMEZONE_MOBILE : INTE_USER_TIMEZONE_WEB;
        Map<Long, Long> userTimezoneMap = (Map<Long, Long>)this.localCache.get(userTimezoneKey);
        if (userTimezoneMap == null) synchronized (lockObj) {
            userTimezoneMap = (Map<Long, Long>)this.localCache.get(userTimezoneKey);
            userTimezoneMap = runUserTimezoneCheck(clientType, userTimezoneKey, userTimezoneMap);
        }
        if (userTimezoneMap == null)
            return getSystemTimezone();
        Long timeZoneId = userTimezoneMap.get(userId);
        if (timeZoneId == null || timeZoneId == 0L)
            return getSystemTimezone();
        DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType(ENTITY_ID_TIMEZONE, getTimeZoneSelector());
        Map<Object, DynamicObject> timeZoneMap = BusinessDataReader.loadFromCache(new Object[] { timeZoneId }, dt);
        if (timeZoneMap != null && timeZoneMap.size() > 0)
            return timeZoneMap.get(timeZoneId);
        return getSystemTimezone();
    }

    /**
     * Reads one user's row and returns -1 when no row exists, or 0 when the row's timezone column
     * is NULL.
     */
    private Long getUserTimezoneId(Long userId) {
        String sql = "select fuserid, ftimezoneid from t_int_usertimezone where fuserid = " + userId;
        return DB.query(DBRoute.basedata, sql, new ResultSetHandler<Long>() {
            public Long handle(ResultSet rs) throws SQLException {
                Long timeZoneId = -1L;
                if (rs.next())
                    timeZoneId = rs.getLong(FTIMEZONEID);
                return timeZoneId;
            }
        });
    }

    /**
     * Updates only the cached org map; nothing is written to the database here. The map is removed
     * first so the reload below reads the table fresh, and then the new entry is laid over it.
     */
    public void setOrgTimezone(Long orgId, Long timeZoneId) {
        this.localCache.remove(INTE_ORG_TIMEZONE);
        Map<Long, Long> orgTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_ORG_TIMEZONE);
        if (orgTimezoneMap == null)
            synchronized (lockObj) {
                orgTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_ORG_TIMEZONE);
                orgTimezoneMap = runOrgTimezoneCheck("t_int_orgtimezone", INTE_ORG_TIMEZONE, orgTimezoneMap);
            }
        // Copies the map so the instance other readers got from the cache is not changed in place.
        orgTimezoneMap = new HashMap<>(orgTimezoneMap);
        orgTimezoneMap.put(orgId, timeZoneId);
        this.localCache.put(INTE_ORG_TIMEZONE, orgTimezoneMap);
    }

    /**
     * Looks up an org's timezone id in t_int_orgtimezone. It loads the record with the shorter
     * standard field set, which has no id, dst or description.
     */
    public DynamicObject getOrgTimezone(Long orgId) {
        Map<Long, Long> orgTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_ORG_TIMEZONE);
        if (orgTimezoneMap == null)
            synchronized (lockObj) {
                orgTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_ORG_TIMEZONE);
                orgTimezoneMap = runOrgTimezoneCheck("t_int_orgtimezone", INTE_ORG_TIMEZONE, orgTimezoneMap);
            }
        if (orgTimezoneMap == null)
            return getSystemTimezone();
        Long timeZoneId = orgTimezoneMap.get(orgId);
        if (timeZoneId == null || timeZoneId == 0L)
            return getSystemTimezone();
        DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType(ENTITY_ID_TIMEZONE, getStandardTimeZoneSelector());
        Map<Object, DynamicObject> timeZoneMap = BusinessDataReader.loadFromCache(new Object[] { timeZoneId }, dt);
        if (timeZoneMap != null && timeZoneMap.size() > 0)
            return timeZoneMap.get(timeZoneId);
        return getSystemTimezone();
    }

    /**
     * Same flow as getOrgTimezone, but it reads t_int_bizorgtimezone under its own key and loads
     * the full timezone field set.
     */
    public DynamicObject getBizOrgTimezone(Long orgId) {
        Map<Long, Long> orgTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_BIZORG_TIMEZONE);
        if (orgTimezoneMap == null)
            synchronized (lockObj) {
                orgTimezoneMap = (Map<Long, Long>)this.localCache.get(INTE_BIZORG_TIMEZONE);
                orgTimezoneMap = runOrgTimezoneCheck("t_int_bizorgtimezone", INTE_BIZORG_TIMEZONE, orgTimezoneMap);
            }
        if (orgTimezoneMap == null)
            return getSystemTimezone();
        Long timeZoneId = orgTimezoneMap.get(orgId);
        if (timeZoneId == null || timeZoneId == 0L)
            return getSystemTimezone();
        DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType(ENTITY_ID_TIMEZONE, getTimeZoneSelector());
        Map<Object, DynamicObject> timeZoneMap = BusinessDataReader.loadFromCache(new Object[] { timeZoneId }, dt);
        if (timeZoneMap != null && timeZoneMap.size() > 0)
            return timeZoneMap.get(timeZoneId);
        return getSystemTimezone();
    }

    /**
     * Six fields; masterid is here but id, dst and description are not.
     */
    private Set<String> getStandardTimeZoneSelector() {
        Set<String> select = new HashSet<>(6);
        select.add("masterid");
        select.add("name");
        select.add("number");
        select.add("simplecode");
        select.add("timedif");
        select.add("tzstandard");
        return select;
    }

    /**
     * Splits the comma list and trims each part, so " number" becomes "number"; eight fields in
     * all.
     */
    private Set<String> getTimeZoneSelector() {
        String selectProperties = "id, number, simplecode, name, tzstandard, timedif, dst, description";
        String[] properties = selectProperties.split(",");
        Set<String> select = new HashSet<>(properties.length);
        for (String prop : properties)
            select.add(prop.trim());
        return select;
    }

    /**
     * Reads the whole table into memory. If an org id repeats, the later row overwrites the
     * earlier one.
     */
    private HashMap<Long, Long> getOrgTimezoneMap(final String tableName) {
        String sql = "select forgid, ftimezoneid from " + tableName;
        return DB.query(DBRoute.basedata, sql, new ResultSetHandler<HashMap<Long, Long>>() {
            public HashMap<Long, Long> handle(ResultSet rs) throws SQLException {
                HashMap<Long, Long> orgTimezoneMap = new HashMap<>();
                while (rs.next())
                    orgTimezoneMap.put(rs.getLong("forgid"), rs.getLong(FTIMEZONEID));
                return orgTimezoneMap;
            }
        });
    }

    /**
     * One query reads both timezone columns, and the client type decides which one becomes the map
     * value. A NULL column is stored as 0.
     */
    private HashMap<Long, Long> getUserTimezoneMap(final String clientType) {
        String sql = "select fuserid, ftimezoneid,fmobiletimezoneid from t_int_usertimezone";
        return DB.query(DBRoute.basedata, sql, new ResultSetHandler<HashMap<Long, Long>>() {
            public HashMap<Long, Long> handle(ResultSet rs) throws SQLException {
                HashMap<Long, Long> userTimezoneMap = new HashMap<>();
                while (rs.next()) {
                    if ("mobile".equals(clientType)) {
                        userTimezoneMap.put(rs.getLong("fuserid"), rs.getLong("fmobiletimezoneid"));
                        continue;
                    }
                    userTimezoneMap.put(rs.getLong("fuserid"), rs.getLong(FTIMEZONEID));
                }
                return userTimezoneMap;
            }
        });
    }

    /**
     * Normalises any non-mobile client type to "web" so the reload reads the web column. As with
     * the org setter, only the cache is updated.
     */
    public void setUserTimezone(Long userID, Long timeZoneId, String clientType) {
        String userTimezoneKey = "";
        if ("mobile".equals(clientType)) {
            userTimezoneKey = INTE_USER_TIMEZONE_MOBILE;
        } else {
            clientType = "web";
            userTimezoneKey = INTE_USER_TIMEZONE_WEB;
        }
        this.localCache.remove(userTimezoneKey);
        Map<Long, Long> userTimezoneMap = (Map<Long, Long>)this.localCache.get(userTimezoneKey);
        if (userTimezoneMap == null)
            synchronized (lockObj) {
                userTimezoneMap = (Map<Long, Long>)this.localCache.get(userTimezoneKey);
                userTimezoneMap = runUserTimezoneCheck(clientType, userTimezoneKey, userTimezoneMap);
            }
        userTimezoneMap = new HashMap<>(userTimezoneMap);
        userTimezoneMap.put(userID, timeZoneId);
        this.localCache.put(userTimezoneKey, userTimezoneMap);
    }

    /**
     * Type 1 selects the enabled-language list rather than the multi-language list.
     */
    public List<EnabledLang> getEnabledLang() {
        return getEnabledLang(1);
    }

    /**
     * Type 1 reads fenabledlang under one key; any other value reads fenabledmultilang under the
     * other.
     */
    public List<EnabledLang> getEnabledLang(int type) {
        String cacheKey = "";
        if (type == 1) {
            cacheKey = INTE_ENABLED_LANGUAGE;
        } else {
            cacheKey = INTE_ENABLED_MULTI_LANGUAGE;
        }
        List<EnabledLang> enabledLangList = (List<EnabledLang>)this.localCache.get(cacheKey);
        // An empty cached list counts as a miss, just like null.
        if (enabledLangList == null || enabledLangList.size() == 0) {

            try {
                // Waits up to 15 seconds. A timeout, an interrupt or any failure inside is
                // rethrown as a RuntimeException.
                if (!languageLock.tryLock(15L, TimeUnit.SECONDS))
                    throw new Exception("getEnabledLang() lock wait timeout");
                try {
                    enabledLangList = (List<EnabledLang>)this.localCache.get(cacheKey);
                    // Checked again under the lock so threads that waited reuse the list the first
                    // thread cached.
                    if (enabledLangList == null || enabledLangList.size() == 0) {
                        enabledLangList = getEnabledLangFromDB(type);
                        boolean isNeedCacheLocal = true;
                        // With no enabled rows, a single zh_CN default entry is built but not
                        // cached, so the next call queries the database again.
                        if (enabledLangList == null || enabledLangList.size() == 0) {
                            isNeedCacheLocal = false;
                            enabledLangList = new ArrayList<>(3);
                            EnabledLang defaultEnabledLang = new EnabledLang();
                            defaultEnabledLang.setNumber("zh_CN");
                            defaultEnabledLang.setLangCode("ZH");
                            defaultEnabledLang.setName("简体中文");
                            defaultEnabledLang.setIsDefault(true);
                            enabledLangList.add(defaultEnabledLang);
                        } else {
                            // Names and language codes from t_int_language replace what the
                            // enabled-language table gave.
                            Map<String, List<String>> langMap = getLangMapFromDB();
                            setEnableLangNameAndCode(enabledLangList, langMap);
                        }
                        // Default normalisation runs on both the built fallback and the loaded
                        // list before caching.
                        setDefaultLang(enabledLangList);
                        if (isNeedCacheLocal)
                            this.localCache.put(cacheKey, enabledLangList);
                    }
                } finally {
                    languageLock.unlock();
                }
            } catch (Exception e) {
                throw new RuntimeException("getEnabledLang() Exception", e);
            }
        }
        return enabledLangList;
    }

    /**
     * Makes one entry the default, preferring zh_CN. No defaults: zh_CN becomes default if
     * present, else the first entry. For [en_US default, zh_CN default] the count is 2 and zh is
     * default, so en_US is cleared. For [en_US default, ja_JP default] only the first, en_US,
     * keeps it.
     */
    private void setDefaultLang(List<EnabledLang> enabledLangList) {
        if (enabledLangList.size() == 0)
            return;
        int count = 0;
        boolean hasZh = false;
        boolean zhIsDefault = false;
        // Index of the first default entry, kept when several are default and zh_CN is not one of
        // them.
        int firstIndex = -1;
        for (int i = 0; i < enabledLangList.size(); i++) {
            EnabledLang lang = enabledLangList.get(i);
            if (lang.getIsDefault()) {
                if (count == 0)
                    firstIndex = i;
                count++;
            }
            if (lang.getNumber().equals("zh_CN")) {
                hasZh = true;
                if (lang.getIsDefault())
                    zhIsDefault = true;
            }
        }
        if (count == 0) {
            if (hasZh) {
                for (EnabledLang lang : enabledLangList) {
                    if ("zh_CN".equals(lang.getNumber()))
                        lang.setIsDefault(true);
                }
            } else {
                enabledLangList.get(0).setIsDefault(true);
            }
        } else if (count > 1) {
            if (zhIsDefault) {
                for (EnabledLang lang : enabledLangList) {
                    if (!"zh_CN".equals(lang.getNumber()))
                        lang.setIsDefault(false);
                }
            } else {
                for (int i = 0; i < enabledLangList.size(); i++) {
                    if (firstIndex != i) {
                        EnabledLang lang = enabledLangList.get(i);
                        lang.setIsDefault(false);
                    }
                }
            }
        }
    }

    /**
     * Each map value is [abbreviation code, name]. A null name keeps the current name and a null
     * code falls back to the language number. Languages not in the map are left untouched.
     */
    private void setEnableLangNameAndCode(List<EnabledLang> enabledLangList, Map<String, List<String>> langMap) {
        for (int i = 0; i < enabledLangList.size(); i++) {
            EnabledLang enabledLang = enabledLangList.get(i);
            List<String> codeName = langMap.get(enabledLang.getNumber());
            if (codeName != null && codeName.size() > 0) {
                enabledLang.setName(Optional.ofNullable(codeName.get(1)).orElseGet(enabledLang::getName));
                enabledLang.setLangCode(Optional.ofNullable(codeName.get(0)).orElseGet(enabledLang::getNumber));
            }
        }
    }

    /**
     * Only enabled languages in status 'C' are read, keyed by number. This query and the
     * enabled-language query run on the base route, while the timezone queries use basedata.
     */
    private Map<String, List<String>> getLangMapFromDB() {
        StringBuilder query = new StringBuilder();
        query.append(" select fnumber,fname,fabbrcode from t_int_language ");
        query.append(" where fenable = '1' and fstatus = 'C' ");
        final Map<String, List<String>> langMap = new HashMap<>();
        // The handler fills the outer map, so its own return value is not needed.
        DB.query(DBRoute.base, query.toString(), null, rs -> {
            while (rs.next()) {
                List<String> namecode = new ArrayList<>();
                namecode.add(rs.getString("fabbrcode"));
                namecode.add(rs.getString("fname"));
                langMap.put(rs.getString("fnumber"), namecode);
            }
            return langMap;
        });
        return langMap;
    }

    /**
     * The WHERE column depends on the type, matching the keys chosen in getEnabledLang.
     */
    private List<EnabledLang> getEnabledLangFromDB(int type) {
        StringBuilder querySQL = new StringBuilder();
        querySQL.append(" SELECT fid,fnumber,fname, fisdefault from t_int_enabledlanguagenew where ");
        if (type == 1) {
            querySQL.append("fenabledlang");
        } else {
            querySQL.append("fenabledmultilang");
        }
        querySQL.append("= '1'");
        List<EnabledLang> enabledLangList = DB.query(DBRoute.base, querySQL
                .toString(), null, new ResultSetHandler<List<EnabledLang>>() {

                    public List<EnabledLang> handle(ResultSet rs) throws SQLException {
                        List<EnabledLang> enabledLangList = new ArrayList<>(10);
                        while (rs.next()) {
                            EnabledLang enabledLang = new EnabledLang();
                            enabledLang.setId(rs.getString("fid"));
                            enabledLang.setNumber(rs.getString("fnumber"));
                            enabledLang.setName(rs.getString("fname"));
                            enabledLang.setIsDefault(rs.getBoolean("fisdefault"));
                            enabledLangList.add(enabledLang);
                        }
                        return enabledLangList;
                    }
                });
        return enabledLangList;
    }

    /**
     * Removes both language lists, so the next getEnabledLang call of either type reloads from the
     * database.
     */
    public void clearEnabledLangCache() {
        this.localCache.remove(INTE_ENABLED_LANGUAGE);
        this.localCache.remove(INTE_ENABLED_MULTI_LANGUAGE);
    }

    /**
     * Called while holding the monitor. It queries and caches only when the map read just before
     * is still null.
     */
    private Map<Long, Long> runUserTimezoneCheck(String clientType, String userTimezoneKey, Map<Long, Long> userTimezoneMap) {
        if (userTimezoneMap == null) {
            userTimezoneMap = getUserTimezoneMap(clientType);
            this.localCache.put(userTimezoneKey, userTimezoneMap);
        }
        return userTimezoneMap;
    }

    /**
     * Same rule for org maps: the table named by tableName is read only on a miss and cached under
     * orgTimezoneKey.
     */
    private Map<Long, Long> runOrgTimezoneCheck(String tableName, String orgTimezoneKey, Map<Long, Long> orgTimezoneMap) {
        if (orgTimezoneMap == null) {
            orgTimezoneMap = getOrgTimezoneMap(tableName);
            this.localCache.put(orgTimezoneKey, orgTimezoneMap);
        }
        return orgTimezoneMap;
    }
}
