/*
 * Runs after an upgrade SQL script, takes a language code from the script's file name and may
 * switch that language on for the current account. It reads the language row from t_int_language,
 * collects its build product types from t_int_language_build, and enables it directly when
 * "cosmic" is the only type. Otherwise, when the license mode is not 2 or 4, it enables the
 * language only if the LANG_ license group passes, then registers a monthly job that rechecks the
 * license. Enabling saves or updates an inte_enabledlanguage record and clears language caches.
 * Calls are serialized on one static lock.
 */
package kd.bos.inte.service.tc.plugin;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.inte.service.cache.InteCacheMrgNew;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.service.ServiceFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

public class LanguageLicenseCheckPlugin implements IUpgradeService {

	/**
	 * Fills the result map with success, log and info; on failure it fills them and rethrows, so
	 * the caller gets the exception, not an UpgradeResult.
	 */
	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){

		Map<String, Object> resultMap = new HashMap<>(4);
		String log = "LanguageLicenseCheck Upgrade SUCCESS!";
		// validLog strips line breaks and their encoded forms from the file name before it reaches
		// the log.
		LOGGER.info("LanguageLicenseCheckPlugin sqlFileName="+validLog(sqlFileName));
		// The lock is static, so concurrent upgrades across all instances run one at a time.
		synchronized (lockObj){
			try {
				// The underscored codes are tried first because the fallback pattern allows no
				// underscore: "x_trans_languagelicensecheck_en_US.sql" would give only "US" there.
				Matcher matcher = pattern_split.matcher(sqlFileName);
				boolean res = matcher.matches();
				if (res){
					String lang = matcher.group(1);
					checkAndEnableLang(lang);
				}else {
					// Fallback for plain letter codes, e.g. "trans_languagelicensecheck_fr.sql"
					// gives "fr".
					matcher = pattern.matcher(sqlFileName);
					res = matcher.matches();
					if (res) {
						String lang = matcher.group(1);
						checkAndEnableLang(lang);
					}
				}
				// Runs whether or not the file name matched.
				PromptWordCacheNew promptWordCacheNew = new PromptWordCacheNew();
				promptWordCacheNew.removeAll();
				resultMap.put("success", Boolean.TRUE);
				resultMap.put("log", log);
				resultMap.put("info", log);
			} catch (Throwable e) {
				resultMap.put("success", Boolean.FALSE);
				resultMap.put("log", "LanguageLicenseCheck update faild :" + e.getMessage());
				resultMap.put("info", "LanguageLicenseCheck update faild :" + e.getMessage());
				throw e;
			}
		}
		return new UpgradeResult(resultMap);
	}

	public void checkAndEnableLang(String lang){
		String langSql = "select fid,fnumber,fname,fabbrcode from t_int_language where fnumber = ?";
		Map<String, Object> languageMap = new HashMap<>(16);
		// An unknown code leaves the map empty and nothing is enabled; with several rows the last
		// one wins.
		DB.query(DBRoute.base,langSql,new Object[]{lang},(rs)->{
			while (rs.next()) {
				languageMap.put(NAME, rs.getString("fname"));
				languageMap.put(ABBRCODE, rs.getString("fabbrcode"));
				languageMap.put(ID, rs.getLong("fid"));
				languageMap.put(NUMBER, rs.getString("fnumber"));
			}
			return null;
		});
		if(!languageMap.isEmpty()) {
			Object languageId = languageMap.get("id");
			String sql = "select fid, fversion, fproducttype from t_int_language_build where fid = ?";
			Set<String> productType = DB.query(DBRoute.basedata,sql,new Object[]{languageId},(resultSet)->{
				Set<String> set = new HashSet<>(16);
				while (resultSet.next()){
					// Lowercased so the comparison with COSMIC ignores case.
					set.add(resultSet.getString("fproducttype").toLowerCase());
				}
				return set;
			});
			ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
			int modelType = licenseService.getModeType();
			// A language built only for cosmic is enabled with no license check and no job.
			if (productType.size() == 1 && productType.contains(COSMIC)) {
				enableLanguage(languageMap);
			} else if (modelType != 2 && modelType != 4) {
				// 需要语种许可时才启用，并创建定期检查许可的任务
				String licenseNumber = "LANG_" + lang.replace("_","").toUpperCase();
				// For "zh_TW" this checks the group "LANG_ZHTW".
				LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkPerformGroup(licenseNumber);
				if (licenseCheckResult.getHasLicense()){
					enableLanguage(languageMap);
				}
				// The job is registered even when the license is missing, so the recheck keeps
				// running.
				createJob();
			}
		}
	}

	/**
	 * The job must exist before the plan, since the plan is bound to the job id; dispatch comes
	 * last.
	 */
	public void createJob() {

		JobDispatcherProxy proxy = new JobDispatcherProxy();
		String jobId = getJobId(proxy);
		createPlan(jobId, proxy);
		proxy.dispatch(jobId);
	}


	/**
	 * The enabled-language record reuses the language id as both id and masterid.
	 */
	private void enableLanguage(Map<String, Object> languageMap) {
		DynamicObject enabledLanguage = BusinessDataServiceHelper.loadSingle(INTE_ENABLEDLANGUAGE,
				"enabledlang,enabledmultilang", new QFilter[]{new QFilter("id","=",languageMap.get("id"))});
		if (null == enabledLanguage){
			MainEntityType buildLogType = EntityMetadataCache.getDataEntityType(INTE_ENABLEDLANGUAGE);
			enabledLanguage = new DynamicObject(buildLogType);
			enabledLanguage.set("id",languageMap.get("id"));
			enabledLanguage.set(MASTERID,languageMap.get("id"));
			enabledLanguage.set(NUMBER,languageMap.get("number"));
			enabledLanguage.set(NAME,languageMap.get("name"));
			enabledLanguage.set(ABBRCODE,languageMap.get("abbrcode"));
			enabledLanguage.set(ENABLEDLANG,Boolean.TRUE);
			// A newly enabled language is never made the account default.
			enabledLanguage.set(ISDEFAULT,Boolean.FALSE);
			enabledLanguage.set(ENABLEDMULTILANG,Boolean.TRUE);
			SaveServiceHelper.save(new DynamicObject[]{enabledLanguage});
		}else {
			Boolean enabledlang = enabledLanguage.getBoolean(ENABLEDLANG);
			// An existing record is saved only when it is disabled; an enabled one is left
			// untouched.
			if (!enabledlang){
				enabledLanguage.set(ENABLEDLANG, Boolean.TRUE);
				enabledLanguage.set(ENABLEDMULTILANG, Boolean.TRUE);
				SaveServiceHelper.update(new DynamicObject[]{enabledLanguage});
			}
		}
		//清理启用语种缓存
		InteCacheMrgNew inteCacheMrgNew = new InteCacheMrgNew();
		inteCacheMrgNew.clearEnabledLangCache();
		// Local cache key is the account id followed by "alllangues".
		LocalCacheUtils.remove(RequestContext.get().getAccountId()+"alllangues");
		PromptWordCacheNew.removeAccountDefaultLang();
	}

	private String getJobId(JobDispatcherProxy proxy) {

		String jobNumber = "trans_tc_checkLanguageLicenseTask";
		// The job is looked up by number only to reuse its id.
		DynamicObject job = BusinessDataServiceHelper.loadSingle(SCH_JOB,"",
				new QFilter[]{new QFilter("number","=", jobNumber)});

		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("bos");
		jobInfo.setJobType(JobType.BIZ);
		jobInfo.setName("CheckLanguageLicenseTask");
		jobInfo.setNumber("trans_tc_checkLanguageLicenseTask");
		jobInfo.setTaskClassname("kd.bos.inte.service.tc.task.LanguageLicenseCheckTask");
		jobInfo.setEnable(true);

		if (null != job){
			String jobId = job.getString("id");
			jobInfo.setId(jobId);
			// The old job is deleted and recreated under the same id, so its settings are replaced
			// by those below.
			proxy.deleteJob(jobId);
		}
		return proxy.createJob(jobInfo);
	}

	public static void createPlan(String jobId,JobDispatcherProxy proxy) {
		createPlan(jobId,proxy, null);
	}

	/**
	 * Builds a plan that runs at 01:00 on a fixed day of each month, from one minute after now
	 * until ten years later.
	 */
	public static void createPlan(String jobId,JobDispatcherProxy proxy,String day) {

		String planNumber = "trans_tc_checkLanguageLicensePlan";
		DynamicObject plan = BusinessDataServiceHelper.loadSingle("sch_schedule",STATUS,
				new QFilter[]{new QFilter("number","=",planNumber)});
		PlanInfo planInfo = new PlanInfo();
		planInfo.setJobId(jobId);
		Date now = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("d");
		// With no day given, today's day of month is used; a non-numeric day makes parseInt throw.
		String date = StringUtils.isEmpty(day)?sf.format(now):day;
		// Days 29 to 31 are missing from some months, so they fall back to the 1st: on the 30th
		// the cron becomes "0 0 1 1 * ?".
		if (Integer.parseInt(date) > MAX_DATE){
			date = "1";
		}
		String cron = String.format("0 0 1 %s * ?",date);
		planInfo.setName("CheckLanguageLicensePlan");
		planInfo.setNumber(planNumber);
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(now);
		startCalendar.add(Calendar.MINUTE,1);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(now);
		endCalendar.add(Calendar.YEAR,10);
		planInfo.setStartTime(startCalendar);
		planInfo.setEndTime(endCalendar);
		planInfo.setCronExpression(cron);
		planInfo.setDaysExp(date);
		planInfo.setEnable(true);
		// An existing plan is replaced only when it is disabled or a day was passed in explicitly;
		// otherwise it is kept as is.
		if (null == plan){
			proxy.createPlan(planInfo);
		}else {
			boolean status = plan.getBoolean(STATUS);
			if (!status || StringUtils.isNotEmpty(day)){
				proxy.deletePlan(plan.getString(ID));
				proxy.createPlan(planInfo);
			}
		}
	}

	/**
	 * NFKC folds compatibility characters first, then each listed sequence is removed: "a%0Ab\n"
	 * becomes "ab".
	 */
	public static String validLog(String logs) {
		List<String> list = new ArrayList<>();
		list.add("%0a");
		list.add("%0b");
		list.add("%0c");
		list.add("%0d");
		list.add("%7f");
		list.add("%08");
		list.add("%0A");
		list.add("%0D");
		list.add("\r");
		list.add("\n");

		String normalize = Normalizer.normalize(logs, Normalizer.Form.NFKC);
		for (String str: list){
			normalize = normalize.replace(str,"");
		}
		return normalize;
	}

	/**
	 * Lowercase because product types are lowercased before comparison.
	 */
	public static final String COSMIC = "cosmic";
	private Log LOGGER = LogFactory.getLog(LanguageLicenseCheckPlugin.class);

	public static final String ID = "id";
	public static final String NUMBER ="number";
	public static final String NAME ="name";
	public static final String ABBRCODE ="abbrcode";

	public static final String ENABLEDMULTILANG ="enabledmultilang";

	public static final String ISDEFAULT ="isdefault";


	public static final String MASTERID ="masterid";
	private static final String ENABLEDLANG = "enabledlang";
	public static final int MAX_DATE = 28;

	public static final String STATUS ="status";

	/**
	 * The dot before "sql" is unescaped, so any character is accepted there.
	 */
	private final Pattern pattern_split = Pattern.compile(".*trans_languagelicensecheck.*_(zh_CN|en_US|zh_TW).sql");
	/**
	 * The class also allows a literal "|" besides letters.
	 */
	private final Pattern pattern = Pattern.compile(".*trans_languagelicensecheck.*_([a-z|A-Z]+).sql");

	private static final String INTE_ENABLEDLANGUAGE = "inte_enabledlanguage";
	private static final String INTE_LANGUAGE = "inte_language";

	public static final String SCH_JOB = "sch_job";

	/**
	 * Static, unlike the pattern fields, so it guards every instance.
	 */
	private static final Object lockObj = new Object();
}
