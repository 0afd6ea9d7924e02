/*
 * Exposes a GET open API that reports basic environment settings, currently only the default
 * language. The language number is picked from the enabled languages, put in a map, turned into
 * JSON, gzip-compressed and returned. Any failure is logged and answered with a localized error
 * message.
 */
package kd.bos.inte.service.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.inte.InteServiceHelper;

@ApiController(value = "tc", desc = "get base info api")
public class GetBasicInfoApi implements Serializable {

	private static final long serialVersionUID = -4353700007243012879L;
	/**
	 * The logger is transient and so is null after deserialization, which is why getBasicInfo
	 * re-creates it before use.
	 */
	private transient Log logger = LogFactory.getLog(getClass());

	@ApiGetMapping("getBasicInfo")
	public CustomApiResult<String> getBasicInfo() {
		if (logger == null) {
			logger = LogFactory.getLog(getClass());
		}
		try {
			Map<String, Object> basicInfoMap = new HashMap<>();
			// Used when no enabled language is flagged as default, including when the list is
			// empty.
			String defaultLang = "zh_CN";
			List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
			for (EnabledLang enabledLang : enabledLangs) {
				// The first language flagged as default wins, and the loop stops there.
				if (enabledLang.isDefault) {
					defaultLang = enabledLang.getNumber();
					break;
				}
			}
			basicInfoMap.put("defaultLang", defaultLang);
			String result = JSONObject.toJSONString(basicInfoMap);
			logger.info("获取环境基本信息结果：" + result);
			// The caller must gunzip the payload with UTF-8 to read the JSON, e.g.
			// {"defaultLang":"zh_CN"}.
			return CustomApiResult.success(GzipUtils.compress(result, "UTF-8"));
		} catch (Exception e) {
			logger.error("获取环境基本信息失败，异常信息：" + e.getMessage(), e);
			return CustomApiResult.fail(ApiErrorCode.ERROR.getStatusCode(),
					ResManager.loadKDString("获取环境基本信息失败。", "GetBasicInfoApi_0", "bos-mservice-int", new Object[0]));
		}
	}
}
