/*
 * Disables installed languages that lack a license and schedules the next run of this check
 * shortly after the earliest license expiry. execute reads the distinct language ids whose product
 * type is not 'cosmic' and loads them as inte_enabledlanguage objects. checkLanguageLicense clears
 * the enabled and default flags on unlicensed languages and saves them. It then clears the
 * language caches and returns the earliest expiry date among the licensed languages. checkSchedule
 * uses that date to decide whether to create a plan for this job.
 */
package kd.bos.inte.service.tc.task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.inte.service.cache.InteCacheMrgNew;
import kd.bos.inte.service.tc.plugin.LanguageLicenseCheckPlugin;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.license.service.cache.LicenseCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class LanguageLicenseCheckTask extends AbstractTask {
	private Log LOGGER = LogFactory.getLog(LanguageLicenseCheckTask.class);
	
	/**
	 * Id of the enabledlanguage record that becomes the default when the current default language
	 * loses its license.
	 */
	private static final long ZH_ID = 328738425610159104L;
	private static final String INTE_ENABLEDLANGUAGE = "inte_enabledlanguage";
	public static final String SCH_JOB = "sch_job";
	public static final String NUMBER = "number";
	public static final String ID = "id";
	public static final String ISDEFAULT = "isdefault";
    public static final String LIC_GROUP = "lic_group";
	private static final int INITIAL_CAPACITY = 16;

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params)
	    throws KDException {
		//获取非cosmic产品的语言
		String sql = "SELECT distinct FID FROM t_int_language_build where fproducttype <> 'cosmic'";
		List < Long > languageIds = DB.query(DBRoute.basedata, sql, rs -> {
			List < Long > list = new ArrayList <> (INITIAL_CAPACITY);
			while (rs.next()) {
				list.add(rs.getLong("fid"));
			}
			return list;
		});

		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(INTE_ENABLEDLANGUAGE);
		DynamicObject[] languages = BusinessDataServiceHelper.load(languageIds.toArray(), dataEntityType);
		// Null when no language reached a license lookup, e.g. an empty id list, license mode 2 or
		// 4, or every language unlicensed; no plan is created then.
		Date minData = checkLanguageLicense(languages);
		checkSchedule(minData);
	}

    private void checkSchedule(Date minData) {
	    LOGGER.info("LanguageLicenseCheckTask minData=" + minData);
    	String jobNumber = "trans_tc_checkLanguageLicenseTask";
    	// Finds the scheduler job by its number so its id can be passed to the plan builder.
    	DynamicObject job = BusinessDataServiceHelper.loadSingle(SCH_JOB, "", new QFilter[] { new QFilter(NUMBER, "=", jobNumber) });
    	String jobId = job.getString(ID);
    	if(minData != null) {
    		Calendar current = Calendar.getInstance();
    		current.setTime(new Date());
    		current.add(Calendar.MONTH, 1);
    		Calendar min = Calendar.getInstance();
    		min.setTime(minData);
    		// A plan is created only when the earliest expiry is before the same moment one month
    		// from now. The day of month is taken five days after expiry, so an expiry on the 28th
    		// of a 30-day month rolls over and gives day "3".
    		if(current.after(min)) {
    			min.add(Calendar.DAY_OF_MONTH, 5);
    			String day = String.valueOf(min.get(Calendar.DAY_OF_MONTH));
    			JobDispatcherProxy proxy = new JobDispatcherProxy();
    			LanguageLicenseCheckPlugin.createPlan(jobId, proxy, day);
    		}
    	}
    }

    private Date checkLanguageLicense(DynamicObject[] languages) {
		boolean changeDefault = false;
		Date minData = null;
		List<DynamicObject> updateList = new ArrayList <> ();
		for (DynamicObject language : languages) {
			String number = language.getString("number");
			
			//授权模式为2或4时不校验语言版本
			ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
			// The mode is read on every pass. In modes 2 and 4 every language is skipped, so
			// nothing is disabled and no expiry is collected.
			int modelType = licenseService.getModeType();
			if(modelType == 2 || modelType == 4){
				continue;
			}
			// Builds the license group number by removing underscores and uppercasing, e.g.
			// "zh_TW" gives "LANG_ZHTW".
			String licenseNumber = "LANG_" + number.replace("_", "").toUpperCase();
			LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkPerformGroup(licenseNumber);
			if (!licenseCheckResult.getHasLicense()) {
			    LOGGER.info("LanguageLicenseCheckTask HasLicense()=false, licenseNumber:" + licenseNumber);
				language.set("enabledlang", false);

				updateList.add(language);

				// An unlicensed language cannot stay the default, so the flag is cleared and the
				// replacement default is set after the loop.
				if (language.getBoolean(ISDEFAULT)) {
					language.set(ISDEFAULT, false);
					changeDefault = true;
				}
			} else {
			    QFilter groupNumberFilter = new QFilter(NUMBER, "=", licenseNumber);
		        final QFilter[] filters = { groupNumberFilter };
		        // Looks up the lic_group row with the same number to get the group id that keys
		        // the cached expiry date.
		        DynamicObject dynamicObject = QueryServiceHelper.queryOne(LIC_GROUP, ID, filters);
		        // 获取判断权限的key
		        Long groupId = dynamicObject.getLong("id");
		        Date date = LicenseCache.getExpireDateByGroup(groupId);
		        // Keeps the smallest expiry date seen so far.
		        if(minData == null) {
		        	minData = date;
		        }else if(minData.after(date)){
		        	minData = date;
		        }
			}
		}

		// 更新无版权默认语言为简体中文
		if (changeDefault) {
			// If this record is missing, the accounts end up with no default language flagged.
			DynamicObject zh = BusinessDataServiceHelper.loadSingle(Long.valueOf(ZH_ID), INTE_ENABLEDLANGUAGE);
			if (zh != null) {
				zh.set(ISDEFAULT, true);
				updateList.add(zh);
			}
		}

		// Changes are saved in one batch. The enabled-language cache, this account's local
		// "alllangues" entry and the account default-language cache are then cleared so that
		// readers see the new flags.
		if (!updateList.isEmpty()) {
			SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
			InteCacheMrgNew inteCacheMrgNew = new InteCacheMrgNew();
			inteCacheMrgNew.clearEnabledLangCache();
			LocalCacheUtils.remove(RequestContext.get().getAccountId() + "alllangues");

			PromptWordCacheNew.removeAccountDefaultLang();
		}
		return minData;
	}
}
