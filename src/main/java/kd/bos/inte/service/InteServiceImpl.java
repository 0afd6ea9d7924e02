/*
 * Provides the internationalization service. It resolves and saves time zones for the system,
 * users, organizations and business organizations through a cache manager. It builds each user's
 * date, time, number, currency and calendar formats from that user's format configuration, or
 * otherwise from a scheme chosen by the user's country or the default scheme. It also reports
 * enabled and rebuild languages, and validates and saves address records and address format
 * configurations. Format lookups share getIntFormatcfg, which reads through the entity cache via
 * loadFromCache. Address configuration saving builds three batched inserts first and then runs
 * them with the main record in one transaction.
 */
package kd.bos.inte.service;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.format.CurrencyFormat;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.RoundingInfo;
import kd.bos.inte.api.Unit;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import kd.bos.inte.api.address.AddressFieldEnum;
import kd.bos.inte.api.address.AddressFieldLengthEnum;
import kd.bos.inte.service.cache.InteCache;
import kd.bos.inte.service.cache.InteCacheMrgNew;
import kd.bos.inte.service.convert.UnitConvert;
import kd.bos.inte.service.utils.CountryConfigUtils;
import kd.bos.inte.service.utils.FormatUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.ThreadLocals;
import kd.sdk.annotation.SdkPublic;

/**
 * Implements IInteService with no instance fields, so every instance behaves the same. The static
 * thread-local user format cache is the only mutable state shared between calls.
 */
@SdkPublic
public class InteServiceImpl implements IInteService {

    /**
     * Shared logger, written to when the default scheme has to be created and when rebuilding the
     * language list fails.
     */
    private static Log logger = LogFactory.getLog(InteServiceImpl.class);



    /**
     * Entity identifiers passed to the business data helpers. Of these, the user timezone,
     * organization timezone, format configuration, format scheme (programme) and user language
     * entities are the ones this class loads or saves itself.
     */
    public static final String ENTITY_ID_SYS_TIMEZONE = "inte_systimezone";
    public static final String ENTITY_ID_USER_TIMEZONE = "inte_usertimezone";
    public static final String ENTITY_ID_ORG_TIMEZONE = "inte_orgtimezone";
    public static final String ENTITY_ID_BIZ_ORG_TIMEZONE = "inte_bizorgtimezone";
    public static final String ENTITY_ID_INTE_PROGRAMME = "inte_programme";
    public static final String ENTITY_ID_INTE_FORMATCFG = "inte_formatcfg";
    private static final String ENTITY_ID_INTE_USERLANG = "inte_userlang";

    // 组织ID
    public static final Long ROOT_ORG_ID = 100000L;
    // 组织功能
    public static final String ORG_FUNCTION_ORG = "15";

    /**
     * Keys of the maps returned by getUserFormat, getUserFormFormat and getFormat. TIME_FORMAT is
     * also used as the property name read from a custom format configuration in getTimeFormat.
     */
    public static final String TIMEZONE = "timezone";
    public static final String TIME_FORMAT = "timeFormat";
    public static final String DATE_FORMAT = "dateFormat";
    public static final String NUMBER_FORMAT = "numberFormat";
    public static final String CURRENCY_FORMAT = "currencyFormat";
    public static final String LOCALE = "locale";

    /**
     * Keys inside the number and currency sub-maps. getUserFormFormat removes negativeFormat,
     * currPosFormat and demoCurrency and replaces them with explicit prefix and suffix strings.
     */
    public static final String NEGATIVE_FORMAT = "negativeFormat";
    public static final String NUM_SEPARATOR = "numSeparator";
    public static final String CURR_POS_FORMAT = "currPosFormat";
    public static final String DEMO_CURRENCY = "demoCurrency";
    public static final String NUMBER = "number";
    public static final String ISCUSTOM = "iscustom";
    /**
     * Resource project key passed with every ResManager.loadKDString call in this class, so each
     * localized message here is looked up in the same project.
     */
    public static final  String BOS_MSERVICE_INT = "bos-mservice-int";
    /**
     * Key for the AM/PM designators in FormatUtils lookups. The value is split on "/" into the am
     * and pm parts.
     */
    public static final String AM_PM = "AM_PM";
    /**
     * Used both as a key in the number and currency maps and as the property name read from the
     * custom format configuration.
     */
    public static final String   ZERO_SHOW = "zeroShow";
    public static final String DECIMAL_POINT ="decimalPoint";
    /*
     * 地址相关常量
     */
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    private static final String STREET1 = "street1";
    private static final String STREET2 = "street2";
    private static final String HOUSENUM = "housenum";
    private static final String HOUSENUM2 = "housenum2";
    private static final String BUILDING = "building";
    private static final String FLOOR = "floor";
    private static final String ROOMNUM = "roomnum";
    private static final String POBOX = "pobox";
    private static final String ADDRESS1 = "address1";
    private static final String ADDRESS2 = "address2";
    private static final String ADDRESS3 = "address3";
    private static final String ADDRESS4 = "address4";
    private static final String ADDRESS5 = "address5";
    private static final String POSTCODE1 = "postcode1";
    private static final String POSTCODE2 = "postcode2";
    private static final String POSTCODE3 = "postcode3";
    private static final String POSTCODEEXT = "postcodeext";
    private static final String DETAIL = "detail";
    private static final String PREFIX = "prefix";
    private static final String SUFFIX = "suffix";
    private static final String DEFINE_TAG = "defineTag";
    /**
     * Standard address field names that saveAddressInfo copies one by one from the submitted map
     * into the cts_address record. A field missing from the map is written as null.
     */
    private static final List<String> fields;
    /**
     * Maximum character length per address item, stored as Long and compared against
     * String.length(). The checks in this class consult only the defineTag, prefix and suffix
     * entries.
     */
    private static final Map<String, Long> fieldLength;

    /*
     * 日历初始化参数
     */
    private static final String CALENDAR_FORMAT = "calendarFormat";
    /**
     * Key of the single entry in the calendar map built by getCalendarFormat.
     */
    private static final String FIRST_DAY_OF_WEEK = "firstDayOfWeek";
    private static final Boolean TRUE = true;
    private static final Boolean FALSE = false;
    /*
     * 国家地区配置参数
     */
    private static final String FID = "id";
    /**
     * Property names used with DynamicObject get/set calls and QFilter conditions on the country,
     * administrative division and address configuration entities.
     */
    private static final String LEVEL = "level";
    private static final String PARENT = "parent";
    private static final String NAME = "name";
    private static final String MASTERID = "masterid";
    private static final String ENABLE = "enable";
    private static final String IS_CONTAIN_ADMIN = "iscontainadmin";
    private static final String IS_DEFAULT = "isdefault";
    private static final String ADMINLEVEL = "adminlevel";
    private static final String COUNTRY = "country";
    private static final String SOURCE = "source";
    private static final String CONFIG_ID = "configid";
    private static final String FROM_FORM = "fromForm";
    private static final String COUNTRY_ID = "countryid";
    private static final String TYPE = "type";
    private static final String COLUMNNAME = "columnname";
    private static final String DESCRIPTION = "description";
    private static final String CREATOR_ID = "creatorid";
    private static final String CREATE_TIME = "createtime";
    private static final String FORMAT_REPLACE_ATTR = "formatreplaceattr";
    private static final String FORMAT_PRECONFIG_ID = "formatpreconfigid";
    /**
     * Also used as a substring test on preconfigured field numbers. Any number containing it is
     * treated as an administrative division level, and that level is read from the number's
     * trailing digit or digits.
     */
    private static final String ADMINDIVISION = "admindivision";
    /**
     * Used as a prefix joined with a level number to form the address property for that level. For
     * example, level 3 gives "admindivisionid3".
     */
    private static final String ADMINDIVISION_ID = "admindivisionid";
    private static final String ADDRESS_CONFIG_ID = "addressConfigId";
    private static final String STRUCT_ISSHOW = "structisshow";
    private static final String FORMATPREFIX = "formatprefix";
    private static final String FORMATSUFFIX = "formatsuffix";
    private static final String CONTAINBLANK = "containblank";
    private static final String FORMATISINCLUDE = "formatisinclude";
    private static final String FORMATISNEWLINE = "formatisnewline";
    private static final String STRUCT_ISREQUIRED = "structisrequired";
    private static final String STRUCT_ENTRY_ENTITY = "structentryentity";
    private static final String FORMAT_ENTRY_ENTITY = "formatentryentity";
    private static final String STRUCT_PRECONFIGID = "structpreconfigid";

    /*
     * bos 表名
     */
    private static final String CTS_ADDRESS_CONFIG = "cts_addressconfig";
    /**
     * Entity names of the address configuration, its preconfigured fields, the address itself,
     * countries and administrative divisions.
     */
    private static final String CTS_ADDRESS_PRECONFIG = "cts_addresspreconfig";
    private static final String CTS_ADDRESS = "cts_address";
    private static final String BD_COUNTRY = "bd_country";
    private static final String BD_ADMINDIVISION = "bd_admindivision";

    static {
        /*
         * 地址标准字段集合
         */
        fields = new ArrayList<>(15);
        // Fills twenty names in this order. Prefix, suffix and defineTag are not included, because
        // they belong to the configuration and not to the address record.
        fields.add(STREET1);
        fields.add(STREET2);
        fields.add(HOUSENUM);
        fields.add(HOUSENUM2);
        fields.add(BUILDING);
        fields.add(FLOOR);
        fields.add(ROOMNUM);
        fields.add(POSTCODE1);
        fields.add(POSTCODE2);
        fields.add(POSTCODE3);
        fields.add(POSTCODEEXT);
        fields.add(POBOX);
        fields.add(ADDRESS1);
        fields.add(ADDRESS2);
        fields.add(ADDRESS3);
        fields.add(ADDRESS4);
        fields.add(ADDRESS5);
        fields.add(DETAIL);
        fields.add(LATITUDE);
        fields.add(LONGITUDE);
        /*
         * 不同标准地址字段长度要求集合
         */
        fieldLength = new HashMap<>(16);
        // Twenty-three limits keyed by field name. For example, a prefix of 31 characters exceeds
        // the 30 allowed for PREFIX and is rejected by checkAddressConfigInfo.
        fieldLength.put(ADDRESS1, 255L);
        fieldLength.put(ADDRESS2, 255L);
        fieldLength.put(ADDRESS3, 255L);
        fieldLength.put(ADDRESS4, 255L);
        fieldLength.put(ADDRESS5, 255L);
        fieldLength.put(POBOX, 30L);
        fieldLength.put(STREET1, 50L);
        fieldLength.put(STREET2, 50L);
        fieldLength.put(HOUSENUM, 50L);
        fieldLength.put(HOUSENUM2, 50L);
        fieldLength.put(BUILDING, 30L);
        fieldLength.put(ROOMNUM, 30L);
        fieldLength.put(FLOOR, 10L);
        fieldLength.put(POSTCODE1, 10L);
        fieldLength.put(POSTCODE2, 10L);
        fieldLength.put(POSTCODE3, 10L);
        fieldLength.put(POSTCODEEXT, 10L);
        fieldLength.put(PREFIX, 30L);
        fieldLength.put(SUFFIX, 30L);
        fieldLength.put(DETAIL, 500L);
        fieldLength.put(DEFINE_TAG, 50L);
        fieldLength.put(LATITUDE, 50L);
        fieldLength.put(LONGITUDE, 50L);

    }

    /*
     * 用户格式缓存
     */
    private static ThreadLocal<Map<Long, Map<String, Object>>> USERFROMT_LOCAL = ThreadLocals.create();

    /**
     * Creates a new InteCacheMrgNew on each call, as all the timezone methods here do. No manager
     * instance is kept in a field.
     */
    public DynamicObject getSysTimezone() {
        InteCacheMrgNew mrg = new InteCacheMrgNew();
        return mrg.getSystemTimezone();

    }

    // 获取用户时区 user
    public DynamicObject getUserTimezone(Long userID, String clientType) {
        // Only the exact value "mobile" selects the mobile timezone. Any other client type,
        // including null, reads the PC timezone.
        if ("mobile".equals(clientType)) {
            return new InteCacheMrgNew().getMobUserTimeZone(userID);
        }
        return new InteCacheMrgNew().getPCUserTimeZone(userID);
    }

    // 获取用户时区 user
    public DynamicObject getUserTimezone(Long userID) {
        // Normalizes every client other than "mobile" to "web" before delegating, so routing
        // matches the two-argument overload.
        String clientType = RequestContext.get().getClient();
        if (!"mobile".equals(clientType)) {

            clientType = "web";
        }
        return getUserTimezone(userID, clientType);
    }

    //get org timezone
    public DynamicObject getOrgTimezone(Long orgID) {
        // Delegates to the cache manager, which holds organization timezones keyed by organization
        // id.
        return new InteCacheMrgNew().getOrgTimezone(orgID);
    }

    /**
     * 获取业务组织时区。
     *
     * @param orgID 组织ID
     * @return 组织时区
     */
    public DynamicObject getBizOrgTimezone(Long orgID) {
        // Uses the business-organization lookup of the cache manager, separate from
        // getOrgTimezone.
        return new InteCacheMrgNew().getBizOrgTimezone(orgID);
    }

    //save user timezone
    public void saveUserTimezone(Long userID, DynamicObject timezone, String clientType) {
        // Looks up the user's timezone record, fetching only the PC and mobile timezone fields
        // that may be changed below.
        QFilter userFilter = new QFilter("user", "=", userID);
        QFilter[] filters = new QFilter[] {userFilter};
        // load user timezone info
        DynamicObject[] userTimezone = BusinessDataServiceHelper
            .load(ENTITY_ID_USER_TIMEZONE, "timezone,mobiletimezone", filters);
        // With no record yet, a new one is created, bound to the user id, and given only the
        // timezone field that matches the client type.
        if (userTimezone == null || userTimezone.length == 0) {
            // no record yet, create one
            DynamicObject dynamicObject = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY_ID_USER_TIMEZONE));
            dynamicObject.set("user", userID);
            // Mirrors the read side: "mobile" writes mobiletimezone, and every other client type,
            // null included, writes the PC timezone.
            if (StringUtils.equals(clientType, "mobile")) {
                dynamicObject.set("mobiletimezone", timezone);
            } else {
                dynamicObject.set("timezone", timezone);
            }

            BusinessDataServiceHelper.save(dynamicObject.getDataEntityType(), new DynamicObject[] {dynamicObject});
        } else {
            // When several records match the user, only the first one returned is updated.
            DynamicObject timezoneObj = userTimezone[0];
            if (StringUtils.equals(clientType, "mobile")) {
                timezoneObj.set("mobiletimezone", timezone);
            } else {
                timezoneObj.set("timezone", timezone);
            }
            BusinessDataServiceHelper.save(timezoneObj.getDataEntityType(), new DynamicObject[] {timezoneObj});
        }

        // Both caches are refreshed only after the save. The cache manager call casts
        // timezone.getPkValue() to Long, so the timezone object must be non-null and keyed by a
        // Long.
        InteCache.updateUserTimezoneCache(userID, timezone);
        new InteCacheMrgNew().setUserTimezone(userID, (Long) timezone.getPkValue(), clientType);

    }

    //save user timezone
    public void saveUserTimezone(Long userID, DynamicObject timezone) {
        // Passes the request's client type through unchanged. Because the three-argument method
        // treats every non-"mobile" value as PC, this still writes the PC field for web and other
        // clients.
        String clientType = RequestContext.get().getClient();
        saveUserTimezone(userID, timezone, clientType);
    }

    //获取用户时区
    public DynamicObject getTimeZone(Long useID) {
        // Reads the user timezone entity directly through BusinessDataServiceHelper.loadSingle,
        // bypassing the cache managers that getUserTimezone uses.
        String selectFields = "id, user, timezone, mobiletimezone";
        QFilter userIdFilter = new QFilter("user", "=", useID);
        QFilter[] filters = new QFilter[] {userIdFilter};
        DynamicObject userTimeZoneObject =
            BusinessDataServiceHelper.loadSingle(ENTITY_ID_USER_TIMEZONE, selectFields, filters);
        return userTimeZoneObject;
    }

    // 获取用户本地化参数
    public Map<String, Object> getUserFormat(Long userID) {
        // 应用服务本地缓存
        Map<Long, Map<String, Object>> cached = USERFROMT_LOCAL.get();
        // The thread-local keeps at most one user, because the store below replaces it with a
        // singleton map. A request that alternates between two users recomputes each time. A hit
        // returns the very map stored earlier, so mutating it changes later results on the same
        // thread.
        if (cached != null && cached.containsKey(userID)) {
            return cached.get(userID);
        }
        // 用来存放获取到的inteset信息
        Map<String, Object> userFormat = new HashMap<>();
        // 用来存放获取到的日期格式
        String dateFormat = getDateFormat(userID);
        // 由界面定义改为inteset界面设置字段
        Map<String, Object> calendarFormat = getCalendarFormat(userID);

        // 由界面定义改为inteset界面设置字段
        Map<String, String> timeFormat = getTimeFormat(userID);


        // 用来放数字格式
        Map<String, String> numberFormat = getNumberFormat(userID, 0);

        // 用来放币种格式
        Map<String, String> currencyFormat = getCurrencyFormat(userID);


        // The time, number and currency entries are nested maps, the date entry is a plain pattern
        // string, and LOCALE is the scheme number from getLocaleStr.
        userFormat.put(TIME_FORMAT, timeFormat);
        userFormat.put(DATE_FORMAT, dateFormat);
        userFormat.put(NUMBER_FORMAT, numberFormat);
        userFormat.put(CURRENCY_FORMAT, currencyFormat);
        userFormat.put(LOCALE, getLocaleStr(userID));
        // 日历信息
        userFormat.put(CALENDAR_FORMAT, calendarFormat);

        // 设置缓存
        USERFROMT_LOCAL.set(Collections.singletonMap(userID, userFormat));

        return userFormat;
    }

    /**
     * 供表单解析的格式信息
     *
     * @param userID 用户信息
     * @return
     */
    public Map<String, Object> getUserFormFormat(Long userID) {
        // 用来存放获取到的inteset信息
        Map<String, Object> userFormat = new HashMap<>();
        // 日历格式
        Map<String, Object> calendarFormat = getCalendarFormat(userID);

        // 用来存放获取到的日期格式
        String dateFormat = getDateFormat(userID);

        // 由界面定义改为inteset界面设置字段
        Map<String, String> timeFormat = getTimeFormat(userID);

        // 用来放数字格式
        Map<String, String> numberFormat = getNumberFormat(userID, 0);

        // 用来放币种格式
        Map<String, String> currencyFormat = getCurrencyFormat(userID);

        // Unlike getUserFormat, this result is rebuilt on every call and is never stored in the
        // thread-local cache.
        userFormat.put(CALENDAR_FORMAT, calendarFormat);
        userFormat.put(TIME_FORMAT, timeFormat);
        userFormat.put(DATE_FORMAT, dateFormat);
        userFormat.put(NUMBER_FORMAT, numberFormat);
        userFormat.put(CURRENCY_FORMAT, currencyFormat);

        // Round-trips the map through JSON to obtain a FormatObject for the format factory. This
        // must run before the edits below, because it needs the raw negativeFormat and
        // currPosFormat values that are removed afterwards.
        String fmt = SerializationUtils.toJsonString(userFormat);
        FormatObject fo = SerializationUtils.fromJsonString(fmt, FormatObject.class);

        // Replaces the coded negative format with the concrete negative prefix and suffix of the
        // resulting DecimalFormat. A separator code "b" becomes a single space, while for example
        // "," is kept as ",".
        if (!numberFormat.isEmpty()) {
            IFormat nif = FormatFactory.get(FormatTypes.Number);
            // The number format from the factory is cast to DecimalFormat, because its negative
            // prefix and suffix accessors are needed.
            DecimalFormat format = (DecimalFormat)nif.getFormat(fo);
            numberFormat.remove(NEGATIVE_FORMAT);
            numberFormat.put("negSuffix", format.getNegativeSuffix());
            numberFormat.put("negPrefix", format.getNegativePrefix());
            String numSep = numberFormat.get(NUM_SEPARATOR);
            numberFormat.put(NUM_SEPARATOR, "b".equals(numSep) ? " " : numSep);
        }

        // getSymbolPositive and getSymbolNegtive each return a two-element array, prefix first and
        // suffix second. These replace the coded currency formats that are removed here.
        if (!currencyFormat.isEmpty()) {
            IFormat cif = FormatFactory.get(FormatTypes.Currency);
            CurrencyFormat cf = (CurrencyFormat)cif;
            String[] positive = cf.getSymbolPositive(fo.getCurrencyFormat());
            String[] negtive = cf.getSymbolNegtive(fo.getCurrencyFormat());
            currencyFormat.remove(CURR_POS_FORMAT);
            currencyFormat.remove(NEGATIVE_FORMAT);
            currencyFormat.remove(DEMO_CURRENCY);
            currencyFormat.put("posPrefix", positive[0]);
            currencyFormat.put("posSuffix", positive[1]);
            currencyFormat.put("negPrefix", negtive[0]);
            currencyFormat.put("negSuffix", negtive[1]);
            // The separator comes from the number map, not the currency map. If the number map was
            // empty, get returns null and null is stored for the currency separator.
            String numSep = numberFormat.get(NUM_SEPARATOR);
            currencyFormat.put(NUM_SEPARATOR, "b".equals(numSep) ? " " : numSep);
        }

        // The sub-maps were changed in place, so these puts store the same instances again under
        // the same keys.
        userFormat.put(NUMBER_FORMAT, numberFormat);
        userFormat.put(CURRENCY_FORMAT, currencyFormat);
        // The locale is added after the JSON conversion, so it plays no part in building the
        // FormatObject.
        userFormat.put(LOCALE, getLocaleStr(userID));
        return userFormat;
    }

    /***
     * 获取日历显示格式信息
     *
     * @param userID
     * @return
     */
    private Map<String, Object> getCalendarFormat(Long userID) {

        HashMap<String, Object> calendarFormat = new HashMap<>();

        // 用户的格式设置
        DynamicObject initSetting = getIntFormatcfg(userID);
        // 每周第一天，默认值为"1"
        String firstDayOfWeek = "1";
        // The default "1" is kept when the user has no format configuration or the stored
        // firstdayofweek is empty.
        if (initSetting != null) {
            // 管理员个人设置的第一天
            String userDayOfWeek = initSetting.getString("firstdayofweek");
            if (!StringUtils.isEmpty(userDayOfWeek)) {
                firstDayOfWeek = userDayOfWeek;
            }
        }
        calendarFormat.put(FIRST_DAY_OF_WEEK, firstDayOfWeek);
        return calendarFormat;
    }

    /**
     * @param userId
     * @return java.lang.String
     * @description: 获取区域配置名称为语言编号
     */
    private String getLocaleStr(Long userId) {
        // Reads the user's format configuration from the cache with only plan.number selected. If
        // several match, the first value of the returned map is used.
        DynamicObject[] userFormatSettings =
            BusinessDataServiceHelper.loadFromCache(ENTITY_ID_INTE_FORMATCFG, "plan.number", new QFilter[] {new QFilter("user", "=", userId)})
                .values().toArray(new DynamicObject[0]);
        if (null != userFormatSettings && userFormatSettings.length > 0) {
            return (String)userFormatSettings[0].get("plan.number");
        } else {
            // getUserDefaultProgramme never returns null, because every branch ends in a loaded
            // scheme or in getDefaultProgramme, so reading its number is always possible.
            DynamicObject programme = getUserDefaultProgramme(userId);
            return (String)programme.get("number");
        }
    }

    // save organization timezone
    public void saveOrgTimezone(Long orgID, DynamicObject timezone) {
        // A null organization id is ignored. Otherwise the pair is wrapped in a one-entry map, and
        // a null timezone is passed through, which clears the organization's timezone below.
        if (orgID != null) {
            Map<Long, DynamicObject> orgTimeZoneMap = new HashMap<>(1);
            orgTimeZoneMap.put(orgID, timezone);
            saveOrgTimezone(orgTimeZoneMap);
        }
    }

    public void saveOrgTimezone(Map<Long, DynamicObject> orgTimeZoneMap) {
        // A null or empty map does nothing, so no query is issued.
        if (orgTimeZoneMap == null || orgTimeZoneMap.isEmpty())
            return;

        // Loads the existing records of all requested organizations in one query instead of one
        // query per organization.
        Map<Long, DynamicObject> orgTimezoneObjMap = getOrgTimezoneObjMap(orgTimeZoneMap);
        List<DynamicObject> orgTimeZoneList = new ArrayList<>(orgTimeZoneMap.size());

        InteCacheMrgNew inteCacheMrgNew = new InteCacheMrgNew();
        for (Map.Entry<Long, DynamicObject> entry : orgTimeZoneMap.entrySet()) {
            Long orgId = entry.getKey();
            DynamicObject newOrgTimeZoneObj = entry.getValue();
            DynamicObject orgTimeZoneObj = orgTimezoneObjMap.get(orgId);
            // Timezone ids are compared as primitive longs, with 0 standing for "no timezone" on
            // either side.
            long oldTimeZoneId = 0L;
            // An organization with no record and a null new timezone is skipped, so no empty
            // record is created for it.
            if (orgTimeZoneObj == null) {
                if (newOrgTimeZoneObj == null)
                    continue;
                orgTimeZoneObj = BusinessDataServiceHelper.newDynamicObject(ENTITY_ID_ORG_TIMEZONE);

                orgTimeZoneObj.set("org", entry.getKey());
            } else {
                DynamicObject timeZoneObj = orgTimeZoneObj.getDynamicObject("timezone");
                if (timeZoneObj != null)
                    oldTimeZoneId = timeZoneObj.getLong("id");
            }
            long newTimeZoneId = 0L;
            if (newOrgTimeZoneObj != null) {
                newTimeZoneId = newOrgTimeZoneObj.getLong("id");

            }
            // Saves and refreshes both caches only when the id changes. For example, old 5 and new
            // 5 does nothing, while old 5 and new null gives a new id of 0, which stores a null
            // timezone and caches 0. Each changed organization is saved separately inside the
            // loop.
            if (oldTimeZoneId != newTimeZoneId) {
                orgTimeZoneObj.set("timezone", newOrgTimeZoneObj);
                SaveServiceHelper.save(new DynamicObject[] {orgTimeZoneObj});
                InteCache.updateOrgTimezoneCache(orgId, newOrgTimeZoneObj);
                inteCacheMrgNew.setOrgTimezone(orgId, newTimeZoneId);
            }
        }
        if (!orgTimeZoneList.isEmpty())
            SaveServiceHelper.save(orgTimeZoneList.toArray(new DynamicObject[0]));
    }

    private Map<Long, DynamicObject> getOrgTimezoneObjMap(Map<Long, DynamicObject> orgTimeZoneMap) {
        // Keys each loaded record by the id of its org reference. Records without an org are
        // dropped, and a second record for the same org replaces the first.
        Map<Long, DynamicObject> orgTimeZoneObjMap = new HashMap<>(orgTimeZoneMap.size());
        QFilter orgFilter = new QFilter("org", "in", orgTimeZoneMap.keySet());
        QFilter[] filters = new QFilter[] {orgFilter};
        DynamicObject[] orgZoneObjArr = BusinessDataServiceHelper.load(ENTITY_ID_ORG_TIMEZONE, "org,timezone", filters);
        if (orgZoneObjArr == null || orgZoneObjArr.length == 0)
            return orgTimeZoneObjMap;
        for (DynamicObject obj : orgZoneObjArr) {
            DynamicObject orgObj = obj.getDynamicObject("org");
            if (orgObj != null)
                orgTimeZoneObjMap.put(orgObj.getLong("id"), obj);
        }
        return orgTimeZoneObjMap;
    }

    // 获取日期格式
    public String getDateFormat(Long userId) {

        // Starts empty, so a user with neither a configuration nor a usable scheme gets an empty
        // pattern.
        String dateFormat = "";
        // 获取用户格式设置页信息
        DynamicObject intesetting = getIntFormatcfg(userId);
        if (intesetting != null) {
            // 是否为自定义
            boolean isCustom = intesetting.getBoolean(ISCUSTOM);
            // A custom configuration uses its own dateformat. Otherwise the DATE entry of the
            // linked scheme is read through FormatUtils.
            if (isCustom) {
                dateFormat = intesetting.getString("dateformat");
            } else {
                Long planId = intesetting.getLong("plan_id");
                if (null != planId) {
                    dateFormat = FormatUtils.getDefaultInfoFromPlan(planId, "DATE");
                }

            }
        } else {// 没有则返回默认方案的格式
            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                dateFormat = FormatUtils.getDefaultInfoFromPlan(defaultInteset, "DATE");
            }
        }
        // 日期格式mm会和时间格式中的分钟冲突，统一替换为M
        if (dateFormat.contains("m")) {
            // Every lowercase m becomes M. For example, "yyyy-mm-dd" turns into "yyyy-MM-dd".
            dateFormat = dateFormat.replace('m', 'M');
        }
        return dateFormat;
    }

    /**
     * @description: 获取用户区域配置
     * @param userId
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getIntFormatcfg(Long userId) {
        // Selects both the user's own fields and the same fields through plan, so one cached
        // record serves custom and scheme-based lookups. The stray spaces in the list are removed
        // by getSubEntityType.
        String selectProperties = "id,iscustom,plan.timeformat," + "firstdayofweek,timeformat,pmsign,amsign,"
            + "plan.pmsign ,plan.amsign," + "plan.dateformat,dateformat, " + "plan.id,decimalpoint,plan.decimalpoint ,"
            + "negativeformat,plan.negativeformat," + "numseparator,plan.numseparator,"
            + "numgroupformat ,plan.numgroupformat," + "ZeroShow,plan.zeroShow," + "currnegformat,plan.currnegformat,"
            + "CurrPosFormat,plan.CurrPosFormat,"
            + "CnyShowPrefix,plan.CnyShowPrefix,democurrency,plan.democurrency";
        QFilter userFilter = new QFilter("user", "=", userId);
        QFilter[] filters = new QFilter[] {userFilter};
        // If several configurations match the user, whichever non-null value the returned map
        // yields first is used. Null is returned when none exists.
        Map<Object, DynamicObject> inteFormatcfgCollection = loadFromCache(ENTITY_ID_INTE_FORMATCFG, selectProperties, filters);
        if (inteFormatcfgCollection != null && inteFormatcfgCollection.size() != 0) {
            for (DynamicObject item : inteFormatcfgCollection.values()) {
                if (item != null) {
                    return item;
                }

            }
        }
        return null;
    }

    /**
     * Two-level cache. The list of primary keys is cached per filter set, and the objects
     * themselves are then read from the entity cache by those keys.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        // build dynamicObjectType first
        DynamicObjectType type = getSubEntityType(entityName, selectProperties);
        List<Object> idList = new ArrayList<>();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        Object[] pks = cacheManager.getCachePks(filters);
        // On a key-cache miss, ids are queried with entry-level distinct rows. The resulting
        // array, empty or not, is stored under the same filters for the next call.
        if (pks == null) {
            // cache not found, load ids from db, and save to cache
            try (DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", entityName, "id", filters, null, -1,
                WithEntityEntryDistinctable.get())) {
                ds.forEach(row -> idList.add(row.get(0)));
            }
            // save to cache
            pks = idList.toArray();
            cacheManager.putCachePks(filters, pks);
        }
        // load data -> cache ready
        return BusinessDataReader.loadFromCache(pks, type, false);
    }

    private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
        // Trims each name, so "plan.pmsign " becomes "plan.pmsign", and the set drops duplicates
        // before the sub-entity type is built.
        String[] properties = selectProperties.split(",");
        Set<String> select = new HashSet<>(properties.length);
        for (String prop : properties) {
            select.add(prop.trim());
        }
        return EntityMetadataCache.getSubDataEntityType(entityName, select);
    }

    /**
     * @description: 获取或创建公共区域配置
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getDefaultProgramme() {
        // Finds the scheme flagged isdefault through the entity cache.
        QFilter[] filters = new QFilter("isdefault", "=", true).toArray();
        DynamicObject defaultInteset =
            BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ID_INTE_PROGRAMME, filters);
        // When no default scheme is found, a Chinese scheme numbered zh-CN is built with fixed
        // date, time, number and currency settings. It is logged as an error and saved, so the
        // method never returns null.
        if (defaultInteset == null) {
            defaultInteset = BusinessDataServiceHelper.newDynamicObject(ENTITY_ID_INTE_PROGRAMME);
            defaultInteset.set("PMSIGN", ResManager.loadKDString("下午", "InteServiceImpl_0", BOS_MSERVICE_INT, new Object[0]));
            defaultInteset.set("ZEROSHOW", "1");
            defaultInteset.set("NEGATIVEFORMAT", "-,");
            defaultInteset.set("AMSIGN", ResManager.loadKDString("上午", "InteServiceImpl_1", BOS_MSERVICE_INT, new Object[0]));
            defaultInteset.set("DATEFORMAT", "yyyy-M-d");
            defaultInteset.set("CURRSIGN", "¥");
            defaultInteset.set("NUMBER", "zh-CN");
            defaultInteset.set("CURRPOSFORMAT", "¥,");
            defaultInteset.set("DECIMALPOINT", ".");
            defaultInteset.set("NUMGROUPFORMAT", "123,456,789");
            defaultInteset.set("NUMSEPARATOR", ",");
            defaultInteset.set("CURRNEGFORMAT", "¥-,");
            defaultInteset.set("ISDEFAULT", "1");
            defaultInteset.set("TIMEFORMAT", "HH:mm:ss");
            defaultInteset.set("name", ResManager.loadKDString("中文（中国）", "InteServiceImpl_2", BOS_MSERVICE_INT, new Object[0]));
            defaultInteset.set("cnyshowprefix", "1");
            defaultInteset.set("democurrency", "1");
            logger.error("loadsinglefromcache is null");
            SaveServiceHelper.save(new DynamicObject[] {defaultInteset});
        }

        return defaultInteset;
    }

    public DynamicObject getUserDefaultProgramme(Long userId) {
        DynamicObject defaultInteset = null;
        //获取用户所在国家，然后获取国家对应的格式，
        List<String> userPropList = new ArrayList<>();
        userPropList.add(FID);
        userPropList.add(COUNTRY);
        // Loads only the user's id and country through a sub-entity type to keep the cached read
        // small.
        DynamicObjectType userDt = EntityMetadataCache.getSubDataEntityType("bos_user", userPropList);
        DynamicObject userDy = BusinessDataServiceHelper.loadSingleFromCache(userId, userDt);
        //用户为空或者用户所在国家为空
        if (userDy == null || userDy.getDynamicObject(COUNTRY) == null) {
            defaultInteset = getDefaultProgramme();
            return defaultInteset;
        }
        //获取国家对应的信息
        Map<String, DynamicObject> countryConfigMap = CountryConfigUtils.getCountryConfiguration((Long)userDy.getDynamicObject(COUNTRY).getPkValue());
        // The country configuration map holds the scheme under "regionalformat". An empty map, a
        // missing entry or a scheme id that no longer loads each fall back to the default scheme.
        if (countryConfigMap.size() > 0) {
            DynamicObject countryFormatDy = countryConfigMap.get("regionalformat");
            if (countryFormatDy != null) {
                //如果国家地区的区域格式没有，那么获取默认的格式，否则获取区域格式
                QFilter[] filters = new QFilter(FID, "=", countryFormatDy.getPkValue()).toArray();
                defaultInteset = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ID_INTE_PROGRAMME, filters);
                if (defaultInteset == null) {
                    defaultInteset = getDefaultProgramme();
                }
            } else {
                defaultInteset = getDefaultProgramme();
            }
        } else {
            defaultInteset = getDefaultProgramme();
        }
        return defaultInteset;

    }

    // 获取用户设置时间格式
    public Map<String, String> getTimeFormat(Long userId) {

        // Empty strings are the starting values, so a user with no source leaves the returned map
        // empty.
        Map<String, String> timeFormats = new HashMap<>();
        String timeFormat = "";
        String amsign = "";
        String pmsign = "";
        // 获取用户格式设置页信息
        DynamicObject intesetting = getIntFormatcfg(userId);

        if (intesetting != null) {
            // 是否为自定义
            boolean isCustom = intesetting.getBoolean(ISCUSTOM);
            // A custom configuration supplies the pattern and both designators directly from its
            // own fields.
            if (isCustom) {
                timeFormat = intesetting.getString(TIME_FORMAT);
                amsign = intesetting.getString("amsign");
                pmsign = intesetting.getString("pmsign");
            } else {

                Long planId = intesetting.getLong("plan_id");
                if (null != planId) {
                    timeFormat = FormatUtils.getDefaultInfoFromPlan(planId, "TIME");
                    // The AM_PM entry is split on "/". For example, "AM/PM" gives am "AM" and pm
                    // "PM", and the second element must exist.
                    String ampm = FormatUtils.getDefaultInfoFromPlan(planId, AM_PM);
                    amsign = ampm.split("/")[0];
                    pmsign = ampm.split("/")[1];
                }
            }
        } else {// 获取默认用户设置信息

            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                timeFormat = FormatUtils.getDefaultInfoFromPlan(defaultInteset, "TIME");
                String ampm = FormatUtils.getDefaultInfoFromPlan(defaultInteset, AM_PM);
                amsign = ampm.split("/")[0];
                pmsign = ampm.split("/")[1];
            }
        }

        // 整合返回
        packTimeFormat(timeFormats, timeFormat, amsign, pmsign);

        return timeFormats;
    }

    /**
     * 获取数字格式
     *
     * @param userId
     * @param precision
     * @return
     */
    public Map<String, String> getNumberFormat(Long userId, int precision) {
        // Fills the map from one of three sources: the user's custom fields, the linked scheme, or
        // the user's default scheme when no configuration exists.
        Map<String, String> numberFormat = new HashMap<>();
        // 获取用户格式设置页信息
        DynamicObject intesetting = getIntFormatcfg(userId);
        if (intesetting != null) {
            // 是否为自定义
            boolean isCustom = intesetting.getBoolean(ISCUSTOM);
            if (isCustom) {
                updateNumberFormat(intesetting, numberFormat);
            } else {
                Long planId = intesetting.getLong("plan_id");
                if (null != planId) {

                    // Only id and number of the scheme are loaded, and FormatUtils derives the
                    // number format from those.
                    DynamicObject plan =
                        BusinessDataServiceHelper.loadSingleFromCache(planId, ENTITY_ID_INTE_PROGRAMME, "id,number");

                    FormatUtils.updateNumberFormatByPlanDefaultInfo(plan, numberFormat);
                }
            }
        } else {// 获取默认用户设置信息

            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                FormatUtils.updateNumberFormatByPlanDefaultInfo(defaultInteset, numberFormat);
            }
        }

        return numberFormat;
    }

    /**
     * 根据修改数字格式
     *
     * @param inteset
     */
    private void updateNumberFormat(DynamicObject inteset, Map<String, String> numberFormat) {

        // 数字分组格式
        String numgroupformat = inteset.getString("numgroupformat");
        if (StringUtils.isNotEmpty(numgroupformat)) {
            // Digits in the grouping sample become '#'. For example, "123,456,789" becomes
            // "###,###,###".
            numgroupformat = transformation(numgroupformat);
            // 转换为javaScript布局所需格式
            numberFormat.put("numGroupFormat", numgroupformat);
        }
        if (null != numberFormat) {
            String numseparator = inteset.getString("numseparator");
            String decimalpoint = inteset.getString("decimalpoint");
            String negativeformat = inteset.getString("negativeformat");
            String zeroShow = inteset.getString("zeroShow");
            if (null != numberFormat) {
                // Values are stored as read, so a configuration with an empty field puts that
                // value unchanged into the map.
                numberFormat.put(NUM_SEPARATOR, numseparator);
                numberFormat.put(DECIMAL_POINT, decimalpoint);
                numberFormat.put(NEGATIVE_FORMAT, negativeformat);
                numberFormat.put(ZERO_SHOW, zeroShow);
            }
        }
    }

    /**
     * Tests each character on its own against a pattern that allows an optional sign followed by
     * digits. As a result '-' and '+' also become '#', so "1-2" gives "###", while ',' and ' ' are
     * kept.
     */
    private String transformation(String numberFormat) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < numberFormat.length(); i++) {

            char s = numberFormat.charAt(i);
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            if (pattern.matcher(String.valueOf(s)).matches()) {
                result.append('#');
            } else {
                result.append(s);
            }
        }
        return result.toString();
    }

    /**
     * The whole string is matched. "", "7" and "-12" match, while "1.5" and "a" do not.
     */
    protected boolean isNumber(String lastChar) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(lastChar).matches();
    }

    // 获取用户币种格式
    public Map<String, String> getCurrencyFormat(Long userId) {

        // Follows the same three sources as getNumberFormat, reading currency fields instead.
        Map<String, String> currencyFormat = new HashMap<>();
        // 获取用户格式设置页信息
        DynamicObject intesetting = getIntFormatcfg(userId);
        if (intesetting != null) {
            // 是否为自定义
            boolean isCustom = intesetting.getBoolean("isCustom");
            if (isCustom) {
                updateCurrencyFormat(intesetting, currencyFormat);
            } else {
                Long planId = intesetting.getLong("plan_id");
                if (planId != null) {
                    // The scheme is loaded with demoCurrency as well, alongside id and number, and
                    // FormatUtils fills the currency map from it.
                    DynamicObject plan =
                        BusinessDataServiceHelper.loadSingleFromCache(planId, ENTITY_ID_INTE_PROGRAMME, "id,number,demoCurrency");
                    FormatUtils.updateCurrencyFormatByPlanDefaultInfo(plan, currencyFormat);
                }
            }
        } else {// 获取默认用户设置信息
            DynamicObject defaultInteset = getUserDefaultProgramme(userId);
            if (defaultInteset != null) {
                FormatUtils.updateCurrencyFormatByPlanDefaultInfo(defaultInteset, currencyFormat);
            }
        }

        return currencyFormat;
    }

    public Map<String, Object> getFormat(Long formatId) {

        // formatId为0时取默认方案，否则按ID查询
        DynamicObject programme = 0 == formatId ? getDefaultProgramme() : selectProgrammeById(formatId);

        // An unknown id yields an immutable empty map, not a partially filled one.
        if (null == programme) {
            return Collections.emptyMap();
        }

        Long planId = programme.getLong("id");
        String planNumber = programme.getString(NUMBER);
        // FormatUtils returns lists per key ("DATE", "TIME", AM_PM). Only the first element of
        // each list is used below.
        Map<String, List<String>> formatMap = FormatUtils.getFormatByPlanIdAnNumber(planId, planNumber);
        // 日期格式
        String dateFormat = formatMap.get("DATE").get(0);
        // Same m-to-M rewrite as getDateFormat, so both paths give the same date pattern.
        if (dateFormat.contains("m")) {
            dateFormat = dateFormat.replace('m', 'M');
        }

        // 获取时间格式

        Map<String, String> timeFormatMap = new HashMap<>(3);
        String timeFormat = formatMap.get("TIME").get(0);
        // The first AM_PM entry is split on "/". For example, "AM/PM" gives "AM" and "PM".
        String am = formatMap.get(AM_PM).get(0).split("/")[0];
        String pm = formatMap.get(AM_PM).get(0).split("/")[1];
        packTimeFormat(timeFormatMap, timeFormat, am, pm);

        Map<String, String> numberFormat = new HashMap<>(8);
        FormatUtils.updateNumberFormatByPlanDefaultInfo(programme, numberFormat);

        Map<String, String> currencyFormat = new HashMap<>(8);
        FormatUtils.updateCurrencyFormatByPlanDefaultInfo(programme, currencyFormat);

        // The scheme must reference a demo currency. Its primary key is stored as a string,
        // replacing whatever FormatUtils put under that key.
        DynamicObject demoCurrency = programme.getDynamicObject(DEMO_CURRENCY);
        currencyFormat.put(DEMO_CURRENCY, demoCurrency.getPkValue().toString());

        Map<String, Object> result = new HashMap<>(4);

        result.put(DATE_FORMAT, dateFormat);
        result.put(TIME_FORMAT, timeFormatMap);
        result.put(NUMBER_FORMAT, numberFormat);
        result.put(CURRENCY_FORMAT, currencyFormat);
        // The locale is the scheme number, for example "zh-CN" for the scheme created by
        // getDefaultProgramme.
        result.put(LOCALE, planNumber);
        return result;
    }

    /**
     * 封装时间格式
     *
     * @param timeFormatMap
     * @param timeFormat
     * @param am
     * @param pm
     */
    private void packTimeFormat(Map<String, String> timeFormatMap, String timeFormat, String am, String pm) {
        // Writes all three entries when any one of them is non-empty, and leaves the map untouched
        // when all are empty. Uppercase M becomes lowercase m, so "HH:MM:ss" turns into
        // "HH:mm:ss".
        if (StringUtils.isNotEmpty(timeFormat) || StringUtils.isNotEmpty(am) || StringUtils.isNotEmpty(pm)) {
            if (timeFormat.contains("M")) {
                timeFormat = timeFormat.replace('M', 'm');
            }
            timeFormatMap.put(TIME_FORMAT, timeFormat);
            timeFormatMap.put("am", am);
            timeFormatMap.put("pm", pm);
        }
    }

    private DynamicObject selectProgrammeById(Long formatId) {

        QFilter filter = new QFilter("id", "=", formatId);

        // Selects every field that the format builders in getFormat read, including democurrency.
        // Null is returned when no scheme has this id, which getFormat checks.
        String selectField = "number,name,dateformat,timeformat," + "pmsign,amsign,numgroupformat,zeroshow,"
            + "decimalpoint,numseparator,negativeformat,currposformat,democurrency,"
            + "currnegformat,cnyshowprefix,isdefault";

        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ID_INTE_PROGRAMME, selectField, filter.toArray());
    }

    /**
     * 根据修改币种格式
     *
     * @param inteset
     */
    private void updateCurrencyFormat(DynamicObject inteset, Map<String, String> currencyFormat) {

        // Same digit-to-'#' grouping conversion as updateNumberFormat.
        String numgroupformat = inteset.getString("numgroupformat");
        if (StringUtils.isNotEmpty(numgroupformat)) {
            numgroupformat = transformation(numgroupformat);
            // 转换为 javaScript布局所需格式
            currencyFormat.put("numGroupFormat", numgroupformat);
        }
        if (null != currencyFormat) {
            String numseparator = inteset.getString("numseparator");
            String decimalPoint = inteset.getString(DECIMAL_POINT);
            String currPosFormat = inteset.getString(CURR_POS_FORMAT);
            // Both currency formats pass through FormatUtils.formatAllRmbSign before being stored,
            // while the other fields are copied as read.
            currPosFormat = FormatUtils.formatAllRmbSign(currPosFormat);
            String negativeformat = inteset.getString("currnegformat");
            negativeformat = FormatUtils.formatAllRmbSign(negativeformat);
            String zeroShow = inteset.getString(ZERO_SHOW);
            String cnyShowPrefix = inteset.getString("cnyShowPrefix");
            String demoCurrency = inteset.getString(DEMO_CURRENCY);

            currencyFormat.put(NUM_SEPARATOR, numseparator);
            currencyFormat.put(DECIMAL_POINT, decimalPoint);
            currencyFormat.put(NEGATIVE_FORMAT, negativeformat);
            currencyFormat.put(CURR_POS_FORMAT, currPosFormat);
            currencyFormat.put(ZERO_SHOW, zeroShow);
            currencyFormat.put("cnyShowPrefix", cnyShowPrefix);
            currencyFormat.put(DEMO_CURRENCY, demoCurrency);
        }
    }

    /**
     * 获取已启用的语言
     *
     * @return
     */
    public List<EnabledLang> getEnabledLang() {

        // Delegates to the cache manager's list of enabled languages.
        return new InteCacheMrgNew().getEnabledLang();
    }

    /**
     * 获取已启用的语言(除源语言外)
     *
     * @return
     */
    public List<EnabledLang> getMultiLangEnabledLang() {
        InteCacheMrgNew mrg = new InteCacheMrgNew();
        // Uses the cache manager overload that takes 2, the same call getLocalLangForPrint makes
        // for type "1".
        return mrg.getEnabledLang(2);
    }

    /**
     * 获取用户语言
     *
     * @param userID
     * @return 没有设置的语言，默认使用简体中文
     */
    public EnabledLang getUserLang(Long userID) {
        // Without a user language record, fixed simplified Chinese values are returned. With a
        // record, only name, id and number are set and the language code is left unset.
        EnabledLang userLang = new EnabledLang();
        QFilter filter = new QFilter("user", "=", userID);
        DynamicObject userLangDO =
            BusinessDataServiceHelper.loadSingleFromCache(ENTITY_ID_INTE_USERLANG, filter.toArray());
        if (null == userLangDO) {
            userLang.setNumber("zh_CN");
            userLang.setName("简体中文");
            userLang.setLangCode("CN");
            userLang.setId("328738425610159104");
        } else {
            // The record's lang reference must be present, because its name, key and number are
            // read without a check.
            DynamicObject lang = userLangDO.getDynamicObject("lang");

            userLang.setName(lang.getString("name"));
            userLang.setId(lang.getPkValue().toString());
            String number = lang.getString("number");
            userLang.setNumber(number);
        }

        return userLang;
    }

    /**
     * ：IInteService 提供 unitConvert 方法。
     * <p>
     * 方法定义 public String
     * unitConvert(String bd, Unit convertUnit, RoundingInfo
     * roundingInfo) 功能描述
     * 金额转换；           转换基本单位，并进行取整计算。
     * 参数定义
     * bd：                转换插前的金额， 基本单位。
     * convertUnit:        转换的目标单位。
     * roundingInfo：      转换的小数位数，以及舍入模式。
     * 返回
     * 转换后的金额。
     * 例如：
     * unitConvert("98765.43215", LacValue, new RoundingInfo());
     *
     * @param bd
     * @param convertUnit
     * @param roundingInfo
     * @return
     */
    public String unitConvert(String bd, Unit convertUnit, RoundingInfo roundingInfo) {
        // Delegates to UnitConvert with the amount as a decimal string.
        return UnitConvert.unitConvert(bd, convertUnit, roundingInfo);
    }

    public String unitConvert(BigDecimal bd, Unit convertUnit, RoundingInfo roundingInfo) {
        // toPlainString avoids exponent notation. For example, new BigDecimal("1E+3") becomes
        // "1000" rather than "1E+3" before conversion.
        String bdStr = bd.toPlainString();
        return UnitConvert.unitConvert(bdStr, convertUnit, roundingInfo);
    }

    /**
     * 获取本地化打印语言，如果存在LR语言，则返回（数据存储和打印本地化语言一致)，否则不返回
     * <p>
     * type 本地化语言获取类型 0:打印本地化语言选择  1:数据存储和打印本地化语言一致
     *
     * @return 可供选择或备选用
     */
    @Override
    public List<EnabledLang> getLocalLangForPrint(String type) {
        List<EnabledLang> enabledLangList = new ArrayList<>();
        EnabledLang localPrintLang = new EnabledLang();
        localPrintLang.setNumber("LR");
        localPrintLang.setLangCode("LR");
        localPrintLang.setName("Local Reporting");
        localPrintLang.setIsDefault(Boolean.FALSE);
        // Type "1" first adds the languages returned by getEnabledLang(2). Any other value, null
        // included, starts from an empty list.
        if (type != null && type.equalsIgnoreCase("1")) {
            enabledLangList.addAll(new InteCacheMrgNew().getEnabledLang(2));
        }
        QFilter[] filters = new QFilter[] {new QFilter("number", "=", "LR"), new QFilter("enable", "=", "1")};
        // The LR entry is appended last and only when an enabled inte_language record numbered LR
        // exists. So type "0" returns either just that entry or nothing.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("inte_language", "name", filters, "number");
        if (dynamicObjects.length >= 1)
            enabledLangList.add(localPrintLang);
        return enabledLangList;

    }

    /**
     * 校验并保存地址信息
     *
     * @param addressInfo 地址相关信息
     *                    addressConfigId：地址格式ID，不能为空
     *                    country：国家/地区ID，不能为空
     *                    admindivision：行政区划ID
     *                    fromForm：地址来源
     *                    其余为地址标准字段的值
     * @return
     */
    @Override
    public AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo) {
        // Validation errors are returned before anything is written, and the id stays unset.
        AddressCommitResult result = new AddressCommitResult();
        // 校验数据正确性
        Map<String, String> errorMsg = checkAddressInfo(addressInfo);
        if (errorMsg.size() != 0) {
            result.setSuccess(Boolean.FALSE);
            result.setErrorMsg(errorMsg);
            return result;
        }
        return saveAddressInfo(addressInfo, result);

    }

    /**
     * 保存地址配置
     * 参数定义
     * AddressConfigInfo：地址配置类
     * addressName：       地址格式名称 多语言数据包，必填项
     * countryids：        国家/地区ID（集合）
     * defaultformat：     是否默认地址格式
     * adminLevel：        行政区划级次
     * addressconfigstruct：结构
     * show：               是否显示，0/1
     * required：           是否必填，0/1
     * newline：            是否独占行，0/1
     * defineTag：          字段定义，长度【0-50】
     * fieldnumber：        标准字段编码，不能为空
     * fieldlength:         标准字段长度
     * addressconfigformat：格式配置
     * include：            是否计入，0/1
     * newline：            是否独占行，0/1
     * containblank：       是否包含空格，0/1
     * attr：               属性替换
     * prefix：字段前缀，长度[0-30]
     * fieldnumber：标准字段编码，不能为空
     * suffix：字段后缀，长度[0-30]
     * 返回	AddressCommitResult，成功时带有地址配置ID
     *
     * @param addressConfigInfo
     * @return
     */
    @Override
    public AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo) {
        // Checking also normalizes the 0/1 flags of each struct and format in place, so the SQL
        // builders below see only 0 or 1.
        AddressCommitResult result = checkAddressConfigInfo(addressConfigInfo);
        int size = result.getErrorMsg().size();
        if (size != 0)
            return result;
        // 在预置页面中获取所有数据库字段集合，用于后面保存数据之用
        LinkedHashMap<String, Object> numberMappingId = fieldNumberMappingId(addressConfigInfo);
        // The preconfigured field numbers are kept in fseq order, and that order drives the
        // sequence numbers of the struct and format rows.
        List<String> dbNumbers = numberMappingId.entrySet().stream().map(entry -> entry.getKey()).collect(Collectors.toList());
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(CTS_ADDRESS_CONFIG);
        // 配置ID，即单据ID
        long fid = DB.genGlobalLongId();
        dynamicObject.set(FID, fid);
        ILocaleString addressName = addressConfigInfo.getAddressName();
        dynamicObject.set(NAME, addressName);
        // 地址配置编码
        String addressNumber = addressConfigInfo.getAddressNumber();
        dynamicObject.set(NUMBER, addressNumber);
        Boolean admindivison = addressConfigInfo.getAdmindivison();
        dynamicObject.set(IS_CONTAIN_ADMIN, admindivison);
        // 是否默认地址格式
        Boolean defaultFormat = addressConfigInfo.getDefaultFormat();
        dynamicObject.set(IS_DEFAULT, defaultFormat);
        dynamicObject.set(ADMINLEVEL, addressConfigInfo.getLevel());
        // 构建三部分sql 国家，地址配置，地址格式
        List<Object> countrySql = buildCountrySql(addressConfigInfo, fid);
        List<Object> structSql = buildStructSql(addressConfigInfo, dbNumbers, numberMappingId, fid);
        List<Object> formatSql = buildFormatSql(addressConfigInfo, dbNumbers, numberMappingId, fid);
        // 都成功才可以更新
        TXHandle txHandle = TX.required("addressconfig");
        try {
            SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
            // 后面的三次更新有一次失败就回滚
            DB.executeBatch(DBRoute.basedata, countrySql.get(0).toString(), (List<Object[]>)countrySql.get(1));
            DB.executeBatch(DBRoute.basedata, structSql.get(0).toString(), (List<Object[]>)structSql.get(1));
            DB.executeBatch(DBRoute.basedata, formatSql.get(0).toString(), (List<Object[]>)formatSql.get(1));
        } catch (Exception e) {
            txHandle.markRollback();
            result.setSuccess(Boolean.FALSE);
            String msg = ResManager.loadKDString("服务异常", "InteServiceImpl_3", BOS_MSERVICE_INT, new Object[0]);
            result.getErrorMsg().put("error", msg);
            return result;
        } finally {
            if (txHandle != null) {
                txHandle.close();
            }
        }
        // 返回结果
        result.setId(fid);
        result.setSuccess(Boolean.TRUE);

        return result;
    }

    /**
     * 取地址预置字段，建立映射，存入LinkedHashMap<number,id>
     * 行政区划字段只取不超过配置级次的
     *
     * @return
     */
    private LinkedHashMap<String, Object> fieldNumberMappingId(AddressConfigInfo addressConfigInfo) {
        LinkedHashMap<String, Object> numberMappingId = new LinkedHashMap<>(64);
        int level = addressConfigInfo.getLevel();
        // Loads all preconfigured fields ordered by fseq.
        DynamicObject[] preFields = BusinessDataServiceHelper.load(CTS_ADDRESS_PRECONFIG, "number", null, "fseq");
        for (DynamicObject preField : preFields) {
            String number = preField.getString(NUMBER);
            // 行政区划级数大于配置的数，不取
            if (number.contains(ADMINDIVISION)) {
                // An administrative division field is kept only when the digit at the end of its
                // number is at most the configured level. For example, a number ending in 4 is
                // dropped when the level is 3. A non-digit last character throws
                // NumberFormatException.
                if (Integer.parseInt(number.substring(number.length() - 1)) <= level) {
                    numberMappingId.put(preField.getString(NUMBER), preField.getPkValue());
                }
            } else {
                numberMappingId.put(preField.getString(NUMBER), preField.getPkValue());
            }
        }
        return numberMappingId;
    }

    /**
     * 构建地址配置中国别sql
     *
     * @param addressConfigInfo
     * @param fid
     * @return
     */
    private List<Object> buildCountrySql(AddressConfigInfo addressConfigInfo, Long fid) {
        // Returns a two-element list: the insert statement, then one parameter row per country id,
        // each with a freshly generated row key. An empty country list gives an empty batch.
        List<Object> sqlParams = new ArrayList<>(10);
        List<Object[]> params = new ArrayList<>(10);

        List<Long> countryIds = addressConfigInfo.getCountryIds();
        String sql = "INSERT INTO t_cts_addrconfigcountry" + "(fpkid,fid,fbasedataid) values";

        StringBuilder stringBuilder = new StringBuilder(sql);
        stringBuilder.append("( " + "?," + "?," + "? )");
        for (int i = 0; i < countryIds.size(); i++) {
            Object[] param = new Object[3];
            param[0] = DB.genGlobalLongId();
            param[1] = fid;
            param[2] = countryIds.get(i);
            params.add(param);
        }

        sqlParams.add(stringBuilder.toString());
        sqlParams.add(params);
        return sqlParams;
    }

    /**
     * 构建地址配置结构sql
     *
     * @param addressConfigInfo 地址配置实体
     * @param dbNumbers         表t_cts_addrconfigstruct字段集合（number）
     * @param numberMappingId
     * @param fid
     * @return
     */
    private List<Object> buildStructSql(AddressConfigInfo addressConfigInfo, List<String> dbNumbers,
        LinkedHashMap<String, Object> numberMappingId, Long fid) {
        List<Object> sqlParams = new ArrayList<>(10);
        List<Object> params = new ArrayList<>(10);

        List<AddressConfigInfo.AddressConfigStruct> addressConfigStructs = addressConfigInfo.getAddressConfigStructs();
        // Keys the supplied structs by the lowercased enum name of the field, so they match the
        // preconfigured numbers. Two structs for the same field make Collectors.toMap throw
        // IllegalStateException.
        Map<String, AddressConfigInfo.AddressConfigStruct> structsMap = addressConfigStructs.stream()
            .collect(Collectors.toMap(struct -> struct.getFieldNumber().toString().toLowerCase(), Function.identity()));

        String sql = "INSERT INTO t_cts_addrconfigstruct"
            + "(fid,fentryid,fseq,fisshow,fisrequired,fisnewline,flengthspec,fpreconfigid) VALUES";
        Set<String> sourceNumbers = structsMap.keySet();
        StringBuilder stringBuilder = new StringBuilder(sql);
        int size = 0;
        stringBuilder.append("( " + "?," + "?," + "?," + "?," + "?," + "?," + "?," + "? )");
        // Walks every preconfigured field in fseq order except the country id and numbers the rows
        // consecutively from 1. For example, [countryid, street1, street2] gives fseq 1 and 2.
        for (String number : dbNumbers) {
            if (number.equals(COUNTRY_ID)) {
                continue;
            }
            Object[] param = new Object[8];
            params.add(param);
            // A preconfigured field with no supplied struct is still inserted, as hidden,
            // optional, not on its own line and of short length.
            if (!sourceNumbers.contains(number)) {
                param[0] = fid;
                param[1] = DB.genGlobalLongId();
                size++;
                param[2] = size;
                param[3] = '0';
                param[4] = '0';
                param[5] = '0';
                param[6] = AddressFieldLengthEnum.SHORTFIELD.desc();
                param[7] = numberMappingId.get(number);
                continue;
            }

            // Only supplied structs that match a preconfigured number are written. Structs for
            // fields outside that list are ignored.
            AddressConfigInfo.AddressConfigStruct addressConfigStruct = structsMap.get(number);

            String fieldNumber = addressConfigStruct.getFieldNumber().toString().toLowerCase();

            param[0] = fid;
            param[1] = DB.genGlobalLongId();
            size++;
            param[2] = size;
            param[3] = addressConfigStruct.getShow();
            param[4] = addressConfigStruct.getMustInput();
            param[5] = addressConfigStruct.getNewLine();
            param[6] = addressConfigStruct.getFieldLength().desc();
            param[7] = numberMappingId.get(fieldNumber);

        }
        sqlParams.add(stringBuilder.toString());
        sqlParams.add(params);
        return sqlParams;
    }

    private List<Object> buildFormatSql(AddressConfigInfo addressConfigInfo, List<String> dbNumbers,
        LinkedHashMap<String, Object> numberMappingId, Long fid) {
        List<Object> sqlParams = new ArrayList<>(10);
        List<Object> params = new ArrayList<>(10);

        List<AddressConfigInfo.AddressConfigFormat> addressConfigFormats = addressConfigInfo.getAddressConfigFormats();
        Map<String, AddressConfigInfo.AddressConfigFormat> formatMap = addressConfigFormats.stream().collect(
            Collectors.toMap(format -> format.getFieldNumber().toString().toLowerCase(), Function.identity()));

        String sql = "INSERT INTO t_cts_addrconfigformat"
            + "(fid,fentryid,fseq,fisinclude,fisnewline,fcontainblank,fprefix,fsuffix,freplaceattr,fpreconfigid) VALUES";
        Set<String> sourceNumbers = formatMap.keySet();
        int size = 0;

        StringBuilder stringBuilder = new StringBuilder(sql);
        stringBuilder.append("( " + "?," + "?," + "?," + "?," + "?," + "?," + "?," + "?," + "?," + "? )");
        // Unlike the struct rows, the country id field is included here. Every preconfigured field
        // gets a format row numbered from 1.
        for (String no : dbNumbers) {
            Object[] param = new Object[10];
            params.add(param);

            // An unconfigured field gets flags '0', a single space as prefix and suffix, and 0 as
            // the replacement attribute.
            if (!sourceNumbers.contains(no)) {
                param[0] = fid;
                param[1] = DB.genGlobalLongId();
                size++;
                param[2] = size;
                param[3] = '0';
                param[4] = '0';
                param[5] = '0';
                param[6] = ' ';
                param[7] = ' ';
                param[8] = 0;
                param[9] = numberMappingId.get(no);
                continue;
            }

            AddressConfigInfo.AddressConfigFormat addressConfigFormat = formatMap.get(no);

            String fieldNumber = addressConfigFormat.getFieldNumber().toString().toLowerCase();

            param[0] = fid;
            param[1] = DB.genGlobalLongId();
            size++;
            param[2] = size;
            param[3] = addressConfigFormat.getInclude();
            param[4] = addressConfigFormat.getNewLine();
            param[5] = addressConfigFormat.getContainblank();
            param[6] = addressConfigFormat.getPrefix();
            param[7] = addressConfigFormat.getSuffix();
            // Each configured format must carry an attribute replacement. Its number is looked up
            // in cts_address_attr, giving that record's key, or 0 when no record matches. This is
            // one query per configured field.
            String number = addressConfigFormat.getAddressAttrReplace().getNumber();
            DynamicObject attr = BusinessDataServiceHelper.loadSingle("cts_address_attr", "",
                new QFilter(NUMBER, "=", number).toArray());
            if (attr != null) {
                param[8] = attr.getPkValue();
            } else {
                param[8] = 0;
            }
            param[9] = numberMappingId.get(fieldNumber);
        }
        sqlParams.add(stringBuilder.toString());
        sqlParams.add(params);
        return sqlParams;
    }

    /**
     * 检验地址配置参数的正确性
     *
     * @param addressConfigInfo
     * @return
     */
    private AddressCommitResult checkAddressConfigInfo(AddressConfigInfo addressConfigInfo) {
        AddressCommitResult result = new AddressCommitResult();
        Map<String, String> errorMsg = result.getErrorMsg();
        // A missing name is recorded under the key "addressNumber".
        ILocaleString addressName = addressConfigInfo.getAddressName();
        if (addressName == null) {
            String msg = ResManager.loadKDString("不能为空", "InteServiceImpl_4", BOS_MSERVICE_INT, new Object[0]);
            errorMsg.put("addressNumber", msg);
        }

        List<Long> countryIds = addressConfigInfo.getCountryIds();
        // Every country id is loaded. Messages for missing countries share the countryid key, so
        // only the last missing country's message remains.
        for (int i = 0; i < countryIds.size(); i++) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(countryIds.get(i), BD_COUNTRY);
            if (dynamicObject == null) {
                String msg = ResManager.loadKDString("国家不存在", "InteServiceImpl_5", BOS_MSERVICE_INT, new Object[0]);
                errorMsg.put(COUNTRY_ID, "【" + countryIds.get(i) + "】" + msg);
            } else {
                // 若地址格式是默认格式，则一个国别下只允许有一个默认格式
                DynamicObject[] countries = null;
                Boolean defaultFormat = addressConfigInfo.getDefaultFormat();
                // For a default format, any existing configuration flagged default for the same
                // country adds the "default format already exists" error.
                if (defaultFormat) {
                    QFilter qFilter = new QFilter(IS_DEFAULT, "=", defaultFormat);
                    qFilter.and("country", "=", countryIds.get(i));
                    countries = BusinessDataServiceHelper.load(CTS_ADDRESS_CONFIG, "", qFilter.toArray());
                }
                if (countries != null && countries.length != 0) {
                    String msg = ResManager.loadKDString("国家下已经存在默认地址格式", "InteServiceImpl_6", BOS_MSERVICE_INT, new Object[0]);
                    errorMsg.put("defaultFormat", msg);
                }
            }
        }
        // 行政级次须为非负整数
        int level = addressConfigInfo.getLevel();
        // Only digits are allowed in the level's decimal text. For example, -1 is rejected, while
        // 0 and 7 pass.
        Pattern pattern = Pattern.compile("^[0-9]*$");
        if (!(pattern.matcher(level + "").find())) {
            String msg =
                ResManager.loadKDString("行政级次范围为1至6级。", "InteServiceImpl_7", BOS_MSERVICE_INT, new Object[0]);
            errorMsg.put("level", msg);
        }

        // 检验标准字段的设置定义
        List<AddressConfigInfo.AddressConfigStruct> addressConfigStructs = addressConfigInfo.getAddressConfigStructs();
        for (int i = 0; i < addressConfigStructs.size(); i++) {
            AddressConfigInfo.AddressConfigStruct addressConfigStruct = addressConfigStructs.get(i);
            // Any nonzero flag becomes 1, so 2 is stored as 1. This changes the caller's objects.
            addressConfigStruct.setMustInput(addressConfigStruct.getMustInput() == 0 ? 0 : 1);
            addressConfigStruct.setNewLine(addressConfigStruct.getNewLine() == 0 ? 0 : 1);
            addressConfigStruct.setShow(addressConfigStruct.getShow() == 0 ? 0 : 1);
            AddressFieldEnum fieldNumber = addressConfigStruct.getFieldNumber();
            // A missing field number stops the loop, so structs after it are neither normalized
            // nor length-checked.
            if (fieldNumber == null) {
                String msg = ResManager.loadKDString("不能为空", "InteServiceImpl_4", BOS_MSERVICE_INT, new Object[0]);
                errorMsg.put("fieldNumber", msg);
                break;
            }
            // 自定义字段名
            String defineTag = addressConfigStruct.getDefineTag();
            // defineTag is limited to 50 characters.
            if (!StringUtils.isEmpty(defineTag) && defineTag.length() > fieldLength.get(DEFINE_TAG)) {
                String msg = ResManager.loadKDString("超长", "InteServiceImpl_8", BOS_MSERVICE_INT, new Object[0]);
                errorMsg.put(DEFINE_TAG, msg);
            }
        }

        List<AddressConfigInfo.AddressConfigFormat> addressConfigFormats = addressConfigInfo.getAddressConfigFormats();
        for (int i = 0; i < addressConfigFormats.size(); i++) {
            AddressConfigInfo.AddressConfigFormat addressConfigFormat = addressConfigFormats.get(i);
            // Same 0/1 normalization for the format flags, which are inserted as given by
            // buildFormatSql.
            addressConfigFormat.setContainblank(addressConfigFormat.getContainblank() == 0 ? 0 : 1);
            addressConfigFormat.setInclude(addressConfigFormat.getInclude() == 0 ? 0 : 1);
            addressConfigFormat.setNewLine(addressConfigFormat.getNewLine() == 0 ? 0 : 1);
            // prefix、suffix是否超过最长限制
            String prefix = addressConfigFormat.getPrefix();
            // Prefix and suffix are each limited to 30 characters.
            if (StringUtils.isNotEmpty(prefix) && prefix.length() > fieldLength.get(PREFIX)) {
                String msg = ResManager.loadKDString("超长", "InteServiceImpl_8", BOS_MSERVICE_INT, new Object[0]);
                errorMsg.put(PREFIX, msg);
            }
            String suffix = addressConfigFormat.getSuffix();
            if (StringUtils.isNotEmpty(suffix) && suffix.length() > fieldLength.get(SUFFIX)) {
                String msg = ResManager.loadKDString("超长", "InteServiceImpl_8", BOS_MSERVICE_INT, new Object[0]);
                errorMsg.put(SUFFIX, msg);
            }
            AddressFieldEnum fieldNumber = addressConfigFormat.getFieldNumber();
            if (fieldNumber == null) {
                String msg = ResManager.loadKDString("不能为空", "InteServiceImpl_4", BOS_MSERVICE_INT, new Object[0]);
                errorMsg.put("fieldNumber", msg);
                break;
            }
        }

        // Errors were written into the result's own map. The success flag is not set here, and
        // callers test only the size of the error map.
        return result;
    }

    /**
     * 保存地址信息
     *
     * @param addressInfo
     * @param result
     * @return
     */
    private AddressCommitResult saveAddressInfo(Map<String, Object> addressInfo, AddressCommitResult result) {

        DynamicObject address = BusinessDataServiceHelper.newDynamicObject(CTS_ADDRESS);

        // 获取地址格式记录
        Object country = addressInfo.get(COUNTRY);
        Object addressConfigId = addressInfo.get(ADDRESS_CONFIG_ID);

        // 地址的来源系统 formFrom
        Object fromForm = addressInfo.get(FROM_FORM);
        // 确定地址ID
        long id = DB.genGlobalLongId();

        // A new address is its own master, so id and masterid carry the same generated value.
        address.set(FID, id);
        address.set(MASTERID, id);
        address.set(SOURCE, fromForm);
        // Country and configuration are stored as loaded references, using ids that
        // checkAddressInfo has already confirmed.
        address.set(COUNTRY_ID, BusinessDataServiceHelper.loadSingle(country, BD_COUNTRY));
        address.set(CONFIG_ID, BusinessDataServiceHelper.loadSingle(addressConfigId, CTS_ADDRESS_CONFIG));
        address.set(CREATOR_ID, RequestContext.get().getUserId());
        address.set(CREATE_TIME, new Date());
        address.set(ENABLE, '1');
        // 标准地址字段
        for (String fieldName : fields) {
            // Absent keys store null, which clears that field on the new record.
            address.set(fieldName, addressInfo.get(fieldName));
        }

        // 补充行政区划字段
        Object admindivision = addressInfo.get(ADMINDIVISION);
        // The chosen division and all its ancestors are written by level. For example, a level 3
        // district with parents at levels 2 and 1 sets admindivisionid3, admindivisionid2 and
        // admindivisionid1.
        Map<Integer, DynamicObject> adminDivisions = levelMapAdminDivision(admindivision);
        for (Map.Entry<Integer, DynamicObject> entry : adminDivisions.entrySet()) {
            address.set(ADMINDIVISION_ID + entry.getKey(), entry.getValue());
        }
        // 保存地址表
        OperationResult operationResult =
            OperationServiceHelper.executeOperate("save", CTS_ADDRESS, new DynamicObject[] {address}, OperateOption.create());
        // All error and validation messages are joined with no separator into one string under
        // "address".
        if (!operationResult.isSuccess()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
                stringBuilder.append(info.getMessage());
            }
            result.setSuccess(Boolean.FALSE);
            result.setErrorMsg(Collections.singletonMap("address", stringBuilder.toString()));
            return result;
        }
        result.setSuccess(Boolean.TRUE);
        result.setId(id);
        return result;
    }

    /**
     * 获取格式中字段的值
     *
     * @param addressInfo  地址相关信息
     * @param countryId    国家
     * @param admindivisons 行政级别信息
     * @param formatEntry  格式表一行信息
     * @return 字段的值
     */
    private String getFieldFormatValue(Map<String, Object> addressInfo, Object countryId,
        Map<Integer, DynamicObject> admindivisons, DynamicObject formatEntry) {

        // The result defaults to the empty string.
        String name = "";
        DynamicObject dynamicObject = formatEntry.getDynamicObject(FORMAT_REPLACE_ATTR);

        // A replacement attribute names a type and a column. Country types read from the country
        // record, while other types read from the division whose level comes from the last two
        // characters of the preconfigured number.
        if (dynamicObject != null) {
            // 替换标准属性，替换后的值必填
            String type = dynamicObject.getString(TYPE);

            String columnname = dynamicObject.getString(COLUMNNAME);

            dynamicObject = BusinessDataServiceHelper.loadSingle(countryId, BD_COUNTRY);
            // 行政区划
            if (!type.equals(COUNTRY)) {
                DynamicObject formatpreconfigid = formatEntry.getDynamicObject(FORMAT_PRECONFIG_ID);
                String number = formatpreconfigid.getString(NUMBER);
                String substring = number.substring(number.length() - 2);
                dynamicObject = admindivisons.get(Integer.parseInt(substring));
            }
            // 不知道属性，但是知道名称的行政区划是name或者description
            if (columnname.equals(NAME) || columnname.equals(DESCRIPTION)) {
                name = dynamicObject.getLocaleString(columnname).getLocaleValue();
            }
            name = dynamicObject.getString(columnname);
        }
        // This branch runs when no replacement attribute is set on the format entry. The country
        // id gives the country's localized name, a division number gives that level's localized
        // name or "", and any other field gives the submitted value as text or "".
        if (dynamicObject == null) {
            String number = formatEntry.getDynamicObject(FORMAT_PRECONFIG_ID).getString(NUMBER);
            if (number.equals(COUNTRY_ID)) {
                DynamicObject country = BusinessDataServiceHelper.loadSingle(countryId, BD_COUNTRY);
                name = country.getLocaleString(NAME).getLocaleValue();
            } else if (number.contains(ADMINDIVISION)) {
                dynamicObject = admindivisons.get(Integer.valueOf(number.substring(number.length() - 1)));
                if (dynamicObject != null) {
                    name = dynamicObject.getLocaleString(NAME).getLocaleValue();
                }
            } else {
                name = addressInfo.get(number) == null ? "" : addressInfo.get(number).toString();
            }
        }
        return name;
    }

    /**
     * 校验地址信息正确性
     *
     * @param addressInfo
     * @return
     */
    private Map<String, String> checkAddressInfo(Map<String, Object> addressInfo) {
        // 检验国家是否在地址信息中
        Map<String, String> errorMsg = new HashMap<>();
        Object country = addressInfo.get(COUNTRY);
        Object admindivison = addressInfo.get(ADMINDIVISION);

        Object addressConfigId = addressInfo.get(ADDRESS_CONFIG_ID);
        // Checks run in a fixed order, and each failure returns at once with a single message:
        // configuration id present, country present, country exists, division in that country,
        // then required divisions.
        if (addressConfigId == null) {
            String msg =
                ResManager.loadKDString("地址格式不能为空，请输入。", "InteServiceImpl_15", BOS_MSERVICE_INT, new Object[0]);
            errorMsg.put(ADDRESS_CONFIG_ID, msg);
            return errorMsg;
        }
        if (country == null) {
            String msg =
                ResManager.loadKDString("国家/地区不能为空，请输入。", "InteServiceImpl_16", BOS_MSERVICE_INT, new Object[0]);
            errorMsg.put("empty", msg);
            return errorMsg;
        }
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(country, BD_COUNTRY);
        if (dynamicObject == null) {
            String msg =
                ResManager.loadKDString("国家/地区不存在。", "InteServiceImpl_17", BOS_MSERVICE_INT, new Object[0]);
            errorMsg.put(COUNTRY, "【" + country + "】" + msg);
            return errorMsg;
        }
        // 对行政区划的国别进行校验
        if (admindivison != null) {
            // The division must match both its id and the given country. Otherwise the error names
            // both ids.
            QFilter filter = new QFilter(FID, "=", admindivison);
            filter.and(COUNTRY, "=", country);
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(BD_ADMINDIVISION, "", filter.toArray());
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                String msg = ResManager.loadKDString("国家或地区下不存在对应的行政区划", "InteServiceImpl_18", BOS_MSERVICE_INT,
                    new Object[0]);
                errorMsg.put(ADMINDIVISION, "【" + country + "】" + msg + "【" + admindivison + "】");
                return errorMsg;
            }
        }

        // 检验行政区划是否为空
        return checkAdmindivision(addressConfigId.toString(), addressInfo);
    }

    /**
     * 检验行政区划级次,结构表中有一个必填，则传过来的数据也需要有
     *
     * @param addressConfigId 地址配置ID
     * @param addressInfo
     * @return
     */
    private Map<String, String> checkAdmindivision(String addressConfigId, Map<String, Object> addressInfo) {
        // Loads the configuration with its structure entries. Entries whose preconfigured number
        // contains admindivision are collected with their required flag, a repeated number keeping
        // the last flag.
        DynamicObject dynamicObject =
            BusinessDataServiceHelper.loadSingle(addressConfigId, CTS_ADDRESS_CONFIG);
        DynamicObjectCollection structEntries = dynamicObject.getDynamicObjectCollection(STRUCT_ENTRY_ENTITY);
        LinkedHashMap<String, Boolean> adminHashMap = new LinkedHashMap<>();
        for (DynamicObject entry : structEntries) {
            Boolean structisrequired = entry.getBoolean(STRUCT_ISREQUIRED);
            DynamicObject pre = entry.getDynamicObject(STRUCT_PRECONFIGID);
            String number = pre.getString(NUMBER);
            if (number.contains(ADMINDIVISION)) {
                adminHashMap.put(number, structisrequired);
            }
        }
        // 只要有一个为true，就必须传行政区划的
        Map<String, String> errorMsg = new HashMap<>();
        Collection<Boolean> values = adminHashMap.values();
        // A single required division level is enough to demand the admindivision value. Which
        // level was submitted is not checked here.
        if (values.contains(true)) {
            if (addressInfo.get(ADMINDIVISION) == null) {
                String msg = ResManager.loadKDString("行政区划不能为空，请输入。", "InteServiceImpl_14", BOS_MSERVICE_INT, new Object[0]);
                errorMsg.put(ADMINDIVISION, msg);
            }
        }

        return errorMsg;
    }

    /**
     * admindivision的设置对从低往上更新行政级次，即当level = 6，需更新1 2 3 4 5 6
     * 当level = 5, 需更新 1 2 3 4 5
     *
     * @param admindivision
     * @return
     */
    private Map<Integer, DynamicObject> levelMapAdminDivision(Object admindivision) {
        // A null division yields an empty map, so no division field is set on the address.
        Map<Integer, DynamicObject> adminDivisions = new HashMap<>(16);

        if (admindivision == null) {
            return adminDivisions;
        }
        // 查询传过来的行政区划
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(admindivision, BD_ADMINDIVISION);

        int level = dynamicObject.getInt(LEVEL);
        adminDivisions.put(level, dynamicObject);

        DynamicObject parent = dynamicObject.getDynamicObject(PARENT);
        // Climbs the parent chain, reloading each ancestor by key. It stops at a division with no
        // parent or at a parent that no longer loads. An ancestor with a level already in the map
        // replaces the earlier entry.
        while (parent != null) {
            dynamicObject = BusinessDataServiceHelper.loadSingle(parent.getPkValue(), BD_ADMINDIVISION);
            if (dynamicObject != null) {
                level = dynamicObject.getInt(LEVEL);
                adminDivisions.put(level, dynamicObject);
                parent = dynamicObject.getDynamicObject(PARENT);
            } else {
                break;
            }
        }
        return adminDivisions;
    }

    @Override
    public Map<String, DynamicObject> getCountryConfiguration(Long countryId) {
        // Delegates to CountryConfigUtils, which getUserDefaultProgramme also uses to find a
        // country's regional format.
        return CountryConfigUtils.getCountryConfiguration(countryId);
    }

    @Override
    public Map<String, Object> getUserInfo(Long userID) {
        Map<String, Object> userInfo = new HashMap<>(16);
        Map<String, Object> country = new HashMap<>(16);
        // 某个国家的Id
        long countryId = 1000001L;
        // The public parameter defaultcountry, when set, is read as a map whose "id" entry
        // replaces the built-in country id.
        Object defaultcountry = SystemParamServiceHelper.loadPublicParameterFromCache("defaultcountry");
        if (defaultcountry != null) {
            Map<String, Object> map = (Map<String, Object>)defaultcountry;
            countryId = Long.parseLong(map.get("id").toString());
        }

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(countryId, BD_COUNTRY);

        // The country's fields are filled only when it exists and its enable value is "1".
        // Otherwise defaultCountry maps to an empty map.
        if (dynamicObject != null && "1".equals(dynamicObject.getString(ENABLE))) {
            country.put(FID, dynamicObject.getString(FID));
            country.put(NUMBER, dynamicObject.getString(NUMBER));
            country.put(NAME, dynamicObject.getString(NAME));
            country.put("areaCode", dynamicObject.getString("areacode"));
        }
        userInfo.put("defaultCountry", country);
        return userInfo;
    }

    @Override
    public Map<String, Object> updateUserTimeZone(Long userId, String timeZoneNum) {
        Map<String, Object> result = new HashMap<>();
        // Both the user and a timezone with the given number must exist. Otherwise nothing is
        // written and an error message is returned.
        boolean isExistUser = QueryServiceHelper.exists("bos_user", userId);
        DynamicObject timezone = BusinessDataServiceHelper.loadSingle("inte_timezone",
            new QFilter("number", "=", timeZoneNum).toArray());

        if (isExistUser && timezone != null) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_ID_INTE_FORMATCFG,
                new QFilter("user", "=", userId).toArray());
            String preTimeZone;
            // If the user has a format configuration, the timezone key is stored there. Otherwise
            // it goes to the user timezone entity through saveUserTimezone, using the request's
            // client type. In both cases the previous number, or "" if there was none, is kept for
            // the log.
            if (dynamicObject != null) {
                DynamicObject preTimeZoneObj = dynamicObject.getDynamicObject(TIMEZONE);
                preTimeZone = preTimeZoneObj != null ? preTimeZoneObj.getString(NUMBER) : "";
                dynamicObject.set(TIMEZONE, timezone.getPkValue());
                SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
            } else {
                DynamicObject userTimezone = getUserTimezone(userId);
                preTimeZone = userTimezone != null ? userTimezone.getString(NUMBER) : "";
                saveUserTimezone(userId, timezone);
            }

            long start = System.currentTimeMillis();
            // Index 0 of the stack is getStackTrace itself and index 1 is this method, so index 3
            // names the frame two levels above this method. The time taken to read the stack is
            // logged.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String methodName = "";
            // 记录调用方的类名和方法名
            if (stackTrace.length >= 4) {
                methodName = stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName();
            }
            long end = System.currentTimeMillis();
            logger.info("updateUserTimeZone 获取堆栈信息耗时：" + (end - start));

            // Each successful update writes an audit record with the caller, both timezone
            // numbers, the time and the current operator.
            DynamicObject updateLog = BusinessDataServiceHelper.newDynamicObject("inte_updateutzlog");
            updateLog.set("caller", methodName);
            updateLog.set("userid", userId);
            updateLog.set("pretimezone", preTimeZone);
            updateLog.set("currtimezone", timeZoneNum);
            updateLog.set("updatetime", TimeServiceHelper.now());
            updateLog.set("operator", RequestContext.get().getCurrUserId());
            SaveServiceHelper.save(new DynamicObject[] {updateLog});

            result.put("isSuccess", true);
        } else {
            result.put("isSuccess", false);
            result.put("errMsg", ResManager.loadKDString("人员ID或时区编码有误，请修改。", "InteServiceImpl_20",
                BOS_MSERVICE_INT, new Object[0]));
        }
        return result;
    }

    /**
     * 获取需重建元数据的语言：已启用语言加上语言构建表中补充的语言
     */
    public List<EnabledLang> getRebuildMetaLang() {
        // 已有的启用语言
        List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
        // Ids of the currently enabled languages, used to find which build-table entries still
        // need to be added.
        Set<String> enabledFids = enabledLangs.stream().map(x -> x.getId()).collect(Collectors.toSet());
        // 最终返回的结果
        List<EnabledLang> reBuildLangs = new ArrayList<>();
        reBuildLangs.addAll(enabledLangs);

        try {
            // Reads every language id listed in the build table.
            String sql = "select fid from t_int_language_build";
            Set<String> fids = DB.query(DBRoute.basedata, sql, null, resultSet -> {
                Set<String> set = new HashSet<>(16);
                while (resultSet.next()) {
                    set.add(resultSet.getString("fid"));
                }
                return set;
            });
            // 需要补充的语言
            Set<String> supplyLan = fids.stream().filter(x -> !(enabledFids.contains(x))).collect(Collectors.toSet());
            // Builds one placeholder per missing id. For example, three ids give "in (?,?,?)".
            // Each id is bound as a Long, so a non-numeric id throws and is caught below.
            if (supplyLan.size() > 0) {
                Set<Long> supplyLanLong = supplyLan.stream().map(x -> Long.parseLong(x)).collect(Collectors.toSet());
                StringBuilder sb = new StringBuilder();
                sb.append("select fid,fnumber,fname,fabbrcode from t_int_language where fid in (");
                for (int i = 0; i < supplyLan.size(); i++) {
                    sb.append("?");
                    if (i < (supplyLan.size() - 1)) {
                        sb.append(",");
                    }
                }
                sb.append(")");
                DB.query(DBRoute.basedata, sb.toString(), supplyLanLong.toArray(), resultSet -> {
                    while (resultSet.next()) {
                        EnabledLang lang = new EnabledLang();
                        lang.setNumber(resultSet.getString("fnumber"));
                        lang.setName(resultSet.getString("fname"));
                        // The language code falls back to the number when the abbreviation is
                        // blank.
                        lang.setLangCode(StringUtils.isBlank(resultSet.getString("fabbrcode"))
                            ? resultSet.getString("fnumber") : resultSet.getString("fabbrcode"));
                        lang.setId(resultSet.getString("fid"));
                        reBuildLangs.add(lang);
                    }
                    return null;
                });
            }
        } catch (Exception e) {
            // Any failure is logged, and the list built so far is returned: the enabled languages
            // plus any rows added before the error.
            logger.error("getRebuildMetaLang", e);
        }
        return reBuildLangs;
    }
}
