/*
 * Loads a country record from the cache with only its time zone and regional format fields, and
 * returns both referenced objects in a map keyed by those field names.
 */
package kd.bos.inte.service.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CountryConfigUtils {

    public static Map<String, DynamicObject> getCountryConfiguration(Long countryId) {
        Map<String, DynamicObject> countryConfigMap = new HashMap<String, DynamicObject>(16);

        DynamicObject dynamicObject =
            BusinessDataServiceHelper.loadSingleFromCache(countryId, "bd_country", "timezone, regionalformat");

        // With no record for the id, the map comes back empty, not null.
        if (dynamicObject != null) {
            countryConfigMap.put("timezone", dynamicObject.getDynamicObject("timezone"));
            countryConfigMap.put("regionalformat", dynamicObject.getDynamicObject("regionalformat"));
        }
        return countryConfigMap;
    }
}
