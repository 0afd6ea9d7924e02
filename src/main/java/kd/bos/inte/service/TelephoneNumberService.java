/*
 * Checks a telephone number against one or more country codes through the platform
 * TelephoneService and returns that service's result map serialized as a JSON string.
 */
package kd.bos.inte.service;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.i18n.api.telephone.TelephoneService;
import kd.bos.service.ServiceFactory;

public class TelephoneNumberService implements IBillWebApiPlugin {
	@Override
	public ApiResult doCustomService(Map<String, Object> params) {
		try {
			TelephoneService service = ServiceFactory.getService(TelephoneService.class);
			// A missing countryNumbers or telephoneNumber parameter throws here and is returned
			// through ApiResult.ex.
			String countryNumbers = params.get("countryNumbers").toString().trim();
			String telephoneNumber = params.get("telephoneNumber").toString().trim();
			// Only the whole string is trimmed, so "CN,US" gives ["CN", "US"] but "CN, US" keeps
			// the leading space on the second code.
			String[] countryNumberArr = countryNumbers.split(",");
			Map<String, String> result = service.verifyTelephoneNumberFormat(telephoneNumber, countryNumberArr);
			return ApiResult.success(SerializationUtils.toJsonString(result));
		}
		catch (Exception e) {
			return ApiResult.ex(e);
		}
	}
}
