/*
 * Declares the internationalization service. It covers time zones read and saved for the system,
 * users, organizations and business organizations, and a user's date, time, number and currency
 * formats. It also covers the enabled languages, amount conversion into display units, and the
 * submission of addresses and address formats, with results reported as AddressCommitResult.
 * Several operations come as overloads that differ in argument count, such as getUserTimezone with
 * or without a client type.
 */
package kd.bos.inte.api;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;

/**
 * 国际化微服务接口
 */
public interface IInteService {

    DynamicObject getSysTimezone();

    DynamicObject getUserTimezone(Long userID, String clientType);

    DynamicObject getUserTimezone(Long userID);

    DynamicObject getOrgTimezone(Long orgID);

    DynamicObject getBizOrgTimezone(Long orgID);

    void saveUserTimezone(Long userID, DynamicObject timezone, String clientType);

    void saveUserTimezone(Long userID, DynamicObject timezone);

    DynamicObject getTimeZone(Long useID);

    Map<String, Object> getUserFormat(Long userID);

    Map<String, Object> getUserFormFormat(Long userID);

    void saveOrgTimezone(Long orgID, DynamicObject timezone);

    /**
     * Batch form of saveOrgTimezone, keyed by organization ID.
     */
    void saveOrgTimezone(Map<Long, DynamicObject> orgTimeZoneMap);

    String getDateFormat(Long userId);

    DynamicObject getIntFormatcfg(Long userId);

    DynamicObject getDefaultProgramme();

    DynamicObject getUserDefaultProgramme(Long userId);

    Map<String, String> getTimeFormat(Long userId);

    Map<String, String> getNumberFormat(Long userId, int precision);

    Map<String, String> getCurrencyFormat(Long userId);

    Map<String, Object> getFormat(Long formatId);

    List<EnabledLang> getEnabledLang();

    List<EnabledLang> getMultiLangEnabledLang();

    EnabledLang getUserLang(Long userID);

    /**
     * The two unitConvert overloads share their arity and differ only in whether the amount
     * arrives as text or as a BigDecimal. Both take a Unit for the shift and the suffix, and a
     * RoundingInfo for the precision and the mode.
     */
    String unitConvert(String bd, Unit convertUnit, RoundingInfo roundingInfo);

    String unitConvert(BigDecimal bd, Unit convertUnit, RoundingInfo roundingInfo);

    List<EnabledLang> getLocalLangForPrint(String type);

    AddressCommitResult commitAddressInfo(Map<String, Object> addressInfo);

    AddressCommitResult commitAddressConfig(AddressConfigInfo addressConfigInfo);

    Map<String, DynamicObject> getCountryConfiguration(Long countryId);

    Map<String, Object> getUserInfo(Long userID);

    Map<String, Object> updateUserTimeZone(Long userId, String timeZoneNum);

    List<EnabledLang> getRebuildMetaLang();
}
