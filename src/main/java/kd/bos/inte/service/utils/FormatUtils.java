/*
 * Builds number and currency display settings for a format plan. A plan id that is not in a fixed
 * id set is replaced by GLOBAL_PLAN_ID. The plan's formats then come from FormatCache, or else
 * from the basedata tables, grouped by subcategory in sequence order. A loaded plan is cached only
 * when all nine required subcategories are present; otherwise a built-in default map is returned.
 * The update methods take the first FORMAT entry, look up its group pattern, separator and decimal
 * point in a static table keyed by the exact format string, and write these and other first
 * entries into the caller's map.
 */
package kd.bos.inte.service.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.service.cache.FormatCache;

public class FormatUtils {
    /**
     * Plan id used in place of any plan id not found in top10RegionIdSet.
     */
    private static final Long GLOBAL_PLAN_ID = 962073651232910336L;
    // 前十大国家id集合:
    private static final Set<Long> top10RegionIdSet = new HashSet<Long>();
    // 格式字符串对应的特征值
    private static final Map<String, Map<String, String>> numFormatMap = new HashMap<String, Map<String, String>>();

    public static final String NUMBER = "number";
    public static final String GROUP = "group";
    public static final String POINT = "point";

    public static final String NO_GROUP_STR = "123456789";// 无组分隔符
    public static final String GROUP_STR = "123,456,789";// 有组分隔符

    static {
        top10RegionIdSet.add(494148073165990912L);
        top10RegionIdSet.add(494161697901147136L);
        top10RegionIdSet.add(494164077380137984L);
        top10RegionIdSet.add(494169431241421824L);
        top10RegionIdSet.add(494171866294940672L);
        top10RegionIdSet.add(494173979016197120L);
        top10RegionIdSet.add(686125702319208448L);
        top10RegionIdSet.add(686114583571625984L);
        top10RegionIdSet.add(960733959111576576L);
        top10RegionIdSet.add(494160745928356864L);
        top10RegionIdSet.add(494162640436753408L);
        top10RegionIdSet.add(494152979142716416L);
        top10RegionIdSet.add(1666731228243474432L);
        top10RegionIdSet.add(1874021170377789440L);
        top10RegionIdSet.add(1874067327911596032L);
        top10RegionIdSet.add(1874752928899759104L);
        top10RegionIdSet.add(686124145829771264L);
        top10RegionIdSet.add(1875334697090080768L);
        top10RegionIdSet.add(1875415327614110720L);
        top10RegionIdSet.add(686124632494864384L);
        top10RegionIdSet.add(1875463475226120192L);
        top10RegionIdSet.add(494150401206037504L);
        top10RegionIdSet.add(1875490549658267648L);
        top10RegionIdSet.add(686115266798581760L);
        // 初始化格式字符串对应的特征值
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put(GROUP, NO_GROUP_STR);
        map1.put(POINT, ".");// point 默认 .
        map1.put("sep", ",");
        numFormatMap.put("123456789.00", map1);

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put(GROUP, NO_GROUP_STR);
        map2.put(POINT, ",");
        map2.put("sep", ".");
        numFormatMap.put("123456789,00", map2);

        Map<String, String> map3 = new HashMap<String, String>();
        map3.put(GROUP, GROUP_STR);
        map3.put(POINT, ".");
        map3.put("sep", ",");
        numFormatMap.put("123,456,789.00", map3);

        Map<String, String> map4 = new HashMap<String, String>();
        map4.put(GROUP, GROUP_STR);
        map4.put(POINT, ",");
        map4.put("sep", ".");
        numFormatMap.put("123.456.789,00", map4);

        // The two space-grouped formats, this one and "123 456 789,00", store "b" as their sep
        // value rather than a space character. The group pattern "1,2345,6789" splits digits into
        // fours after a leading digit.
        Map<String, String> map5 = new HashMap<String, String>();
        map5.put(GROUP, "1,2345,6789");
        map5.put(POINT, ".");
        map5.put("sep", "b");
        numFormatMap.put("1 2345 6789.00", map5);

        Map<String, String> map6 = new HashMap<String, String>();
        map6.put(GROUP, "1,2345,6789");
        map6.put(POINT, ".");
        map6.put("sep", ",");
        numFormatMap.put("1,2345,6789.00", map6);

        Map<String, String> map7 = new HashMap<String, String>();
        map7.put(GROUP, GROUP_STR);
        map7.put(POINT, ",");
        map7.put("sep", "b");
        numFormatMap.put("123 456 789,00", map7);

    }

    /**
     * 根据币别方案更新币别格式
     *
     * @param plan
     * @param currencyFormat
     */
    public static void updateCurrencyFormatByPlanDefaultInfo(DynamicObject plan,
        Map<String, String> currencyFormat) {
        // A plan whose id is outside the region set gets the global plan's formats. Each value
        // used below is the first entry of its subcategory list, which is the row with the lowest
        // FORDERSEQ.
        Long planId = plan.getLong("id");
        String planNumber = plan.getString("number");
        Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, planNumber);

        // Worked example: the FORMAT "123,456,789.00" gives the group "123,456,789", which
        // transformation turns into "###,###,###", with sep "," and point ".". The FORMAT string
        // must be a key of numFormatMap for these lookups to find an entry.
        String numFormat = formatMap.get("FORMAT").get(0);
        String numgroupformat = getInfoFromNumFormat(numFormat, GROUP);
        if (StringUtils.isNotEmpty(numgroupformat)) {
            numgroupformat = transformation(numgroupformat);
            currencyFormat.put("numGroupFormat", numgroupformat);
        }

        if (null != currencyFormat) {
            String numseparator = getInfoFromNumFormat(numFormat, "sep");
            String decimalPoint = getInfoFromNumFormat(numFormat, POINT);
            // POS_FORMAT and NEG_FORMAT pass through formatAllRmbSign, which returns them
            // unchanged. With the default map they are "¥," and "¥-,".
            String currPosFormat = formatAllRmbSign(formatMap.get("POS_FORMAT").get(0));
            String negativeformat = formatAllRmbSign(formatMap.get("NEG_FORMAT").get(0));
            String zeroShow = formatMap.get("LEADING_ZERO").get(0);
            String cnyShowPrefix = formatMap.get("SHOW_PREFIX").get(0);
            // demoCurrency is read from the plan object itself, not from the format map.
            String demoCurrency = plan.getString("demoCurrency");
            currencyFormat.put("numSeparator", numseparator);
            currencyFormat.put("decimalPoint", decimalPoint);
            currencyFormat.put("negativeFormat", negativeformat);
            currencyFormat.put("currPosFormat", currPosFormat);
            currencyFormat.put("zeroShow", zeroShow);
            currencyFormat.put("cnyShowPrefix", cnyShowPrefix);
            currencyFormat.put("demoCurrency", demoCurrency);
        }
    }

    /**
     * 根据数字方案更新数字格式
     *
     * @param plan
     * @param numberFormat
     */
    public static void updateNumberFormatByPlanDefaultInfo(DynamicObject plan,
        Map<String, String> numberFormat) {
        // Same flow as updateCurrencyFormatByPlanDefaultInfo, but it writes only the group
        // pattern, separator, decimal point, NEGATIVE_FORMAT and LEADING_ZERO, with no
        // currency-specific keys.
        Long planId = plan.getLong("id");
        String planNumber = plan.getString("number");
        Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, planNumber);

        String numFormat = formatMap.get("FORMAT").get(0);
        String numgroupformat = getInfoFromNumFormat(numFormat, GROUP);
        if (StringUtils.isNotEmpty(numgroupformat)) {
            numgroupformat = transformation(numgroupformat);
            numberFormat.put("numGroupFormat", numgroupformat);
        }

        if (null != numberFormat) {
            String numseparator = getInfoFromNumFormat(numFormat, "sep");
            String decimalpoint = getInfoFromNumFormat(numFormat, POINT);
            // NEGATIVE_FORMAT is a separate subcategory from the currency NEG_FORMAT and is not
            // passed through formatAllRmbSign.
            String negativeformat = formatMap.get("NEGATIVE_FORMAT").get(0);
            String zeroShow = formatMap.get("LEADING_ZERO").get(0);
            if (null != numberFormat) {
                numberFormat.put("numSeparator", numseparator);
                numberFormat.put("decimalPoint", decimalpoint);
                numberFormat.put("negativeFormat", negativeformat);
                numberFormat.put("zeroShow", zeroShow);
            }
        }
    }

    /**
     * 数字格式分析，得到type类型的数据:
     * type=group 得到组分隔符 type=sep 得到位分隔符 type=point 得到小数点标识符
     *
     * @param numFormat 数字格式字符串
     * @param type 分析的类型
     * @return string
     */
    public static String getInfoFromNumFormat(String numFormat, String type) {
        // Two-level lookup: numFormat picks the feature map and type picks group, point or sep.
        // numFormat must be one of the seven keys built in the static block, because get is called
        // on the looked-up map without a check.
        Map<String, String> map = numFormatMap.get(numFormat);
        return map.get(type);
    }

    /**
     * 获取方案中type对应的首个格式
     * 
     * @param plan 方案
     * @param type 格式类型
     * @return string
     */
    public static String getDefaultInfoFromPlan(DynamicObject plan, String type) {
        // Uses the same plan resolution as the update methods. type must be a subcategory in the
        // resolved map; for example, "DATE" returns "yyyy/M/d" when the default map is in use.
        Long planId = plan.getLong("id");
        String planNumber = plan.getString("number");
        Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, planNumber);
        return formatMap.get(type).get(0);
    }

    /**
     * 由格式方案id获取type对应的首个格式
     *
     * @param planId 格式方案id
     * @param type 格式类型
     * @return string
     */
    public static String getDefaultInfoFromPlan(Long planId, String type) {
        // Resolves by plan id alone. An id outside top10RegionIdSet yields the global plan's
        // formats.
        Map<String, List<String>> formatMap = getFormatByPlanIdAnNumber(planId, null);
        return formatMap.get(type).get(0);
    }

    /*
     * 获取存放格式的HashMap
     * 1.确认国家或者地区是否为前10大
     * 2.1若不是则以全球为主
     * 2.2地域ID为null时也是全球方案
     * 2.3是则直接返回地域对应方案的HashMap
     * 3.当缓存不存在时，从数据库获取方案，有效则填充缓存，否则返回默认方案
     */
    public static Map<String, List<String>> getFormatByPlanIdAnNumber(Long planId, String planNumber) {
        // HashSet.contains(null) is false, so a null id also becomes GLOBAL_PLAN_ID.
        if (!isTop10RegionId(planId)) {
            planId = GLOBAL_PLAN_ID;
        }
        // The cache is keyed by the id after substitution, so every unlisted id shares the global
        // plan's cache entry.
        Map<String, List<String>> format = FormatCache.getFormatByPlanId(planId);
        if (format == null) {
            format = getFormatPlanById(planId);
            // An incomplete plan is not cached, so each later call queries the database again and
            // falls back to the defaults for as long as the data stays incomplete.
            if (!isVaildFormatMap(format)) {
                return getDefaultFormatMap();
            }
            FormatCache.putFormatByPlanId(planId, format);
        }
        return format;
    }

    /*
     * 判断格式方案是否有效:存在所有字段
     */
    private static boolean isVaildFormatMap(Map<String, List<String>> format) {
        // All nine subcategory keys are required. The loader creates a key only when a row exists,
        // so each list present has at least one element and the callers' get(0) finds a value.
        if (format == null || format.size() == 0) {
            return false;
        }
        if (!format.containsKey("DATE") || !format.containsKey("TIME") || !format.containsKey("AM_PM")) {
            return false;
        }
        if (!format.containsKey("FORMAT") || !format.containsKey("LEADING_ZERO")
            || !format.containsKey("NEGATIVE_FORMAT")) {
            return false;
        }
        if (!format.containsKey("POS_FORMAT") || !format.containsKey("NEG_FORMAT")
            || !format.containsKey("SHOW_PREFIX")) {
            return false;
        }
        return true;
    }

    /*
     * 获取默认方案
     */
    private static Map<String, List<String>> getDefaultFormatMap() {
        // Each entry is a one-element list from Collections.singletonList, so callers can read
        // get(0) but cannot change the lists.
        Map<String, List<String>> format = new HashMap<String, List<String>>();

        format.put("DATE", Collections.singletonList("yyyy/M/d"));
        format.put("TIME", Collections.singletonList("HH:mm:ss"));
        format.put("AM_PM", Collections.singletonList("上午/下午"));
        format.put("FORMAT", Collections.singletonList("123,456,789.00"));
        format.put("LEADING_ZERO", Collections.singletonList("1"));
        format.put("NEGATIVE_FORMAT", Collections.singletonList("-,"));
        format.put("POS_FORMAT", Collections.singletonList("\u00a5,"));
        format.put("NEG_FORMAT", Collections.singletonList("\u00a5-,"));
        format.put("SHOW_PREFIX", Collections.singletonList("1"));
        return format;
    }

    /*
     * 判断给定的地域或国家是否是前10大
     */
    private static boolean isTop10RegionId(Long id) {
        return top10RegionIdSet.contains(id);
    }

    /*
     * 从数据库获取方案
     */
    private static Map<String, List<String>> getFormatPlanById(Long planId) {
        StringBuilder sb = new StringBuilder();
        sb.append(
            "SELECT FORMATBASE.FSUBCATEGORY AS FSUBCATEGORY, FORMATBASE.FFORMAT AS FFORMAT FROM T_INT_FORMATLOCALE FORMATLOCALE ");
        sb.append(
            "INNER JOIN T_INT_FORMATBASE FORMATBASE ON FORMATLOCALE.FFORMATID = FORMATBASE.FID ");
        // Sorting by FORDERSEQ puts each subcategory list in sequence order, so index 0 is the
        // first format of that kind for the plan.
        sb.append("WHERE FORMATLOCALE.FPLANID = ?\u3000ORDER BY FORMATLOCALE.FORDERSEQ ASC "); // 按FORDERSEQ从小到大排序

        // The plan id is bound as the single ? parameter, and the query runs on the basedata
        // route.
        return DB.query(DBRoute.basedata, sb.toString(), new Object[] {planId}, rs -> {
            Map<String, List<String>> resultMap = new HashMap<String, List<String>>(16);

            while (rs.next()) {
                String subCategory = rs.getString("FSUBCATEGORY");
                String format = rs.getString("FFORMAT");
                // Each row is appended to the list for its subcategory, and the list is created
                // the first time that subcategory is seen. Putting it back stores the same list
                // again.
                List<String> formatList = resultMap.get(subCategory);
                if (formatList == null) {
                    formatList = new ArrayList<String>();
                }
                formatList.add(format);
                resultMap.put(subCategory, formatList);
            }
            return resultMap;
        });
    }

    /**
     * 将groupformat中的数值转为#
     * 
     * @param numberFormat 组分隔格式字符串
     * @return string
     */
    private static String transformation(String numberFormat) {
        StringBuilder result = new StringBuilder();
        // Each character is tested on its own against the pattern, so every digit, '+' or '-'
        // becomes '#' and the separators stay. For example, "1,2345,6789" becomes "#,####,####".
        for (int i = 0; i < numberFormat.length(); i++) {
            char c = numberFormat.charAt(i);
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            if (pattern.matcher(String.valueOf(c)).matches()) {
                result.append('#');// 此处没有判断是全角还是半角，默认半角
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /*
     * 货币符号目前原样返回
     */
    public static String formatAllRmbSign(String str) {
        // Returns the argument as given, including null.
        return str;
    }
}
