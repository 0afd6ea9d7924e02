// Stand-in for the Kingdee Cosmic platform: a custom web API plug-in the host calls with the request parameters.
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {

    ApiResult doCustomService(Map<String, Object> params);
}
