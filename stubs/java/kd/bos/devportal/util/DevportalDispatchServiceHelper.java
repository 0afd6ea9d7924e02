// Stand-in for the Kingdee Cosmic platform: calls a dev-portal service; here BizAppService.getAppsDesigntimeInfo.
package kd.bos.devportal.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DevportalDispatchServiceHelper {

    public static Object invokeBOSService(String serviceName, String methodName, Object... params) {
        if ("BizAppService".equals(serviceName) && "getAppsDesigntimeInfo".equals(methodName)) {
            return getAppsDesigntimeInfo(params[0]);
        }
        throw new IllegalArgumentException("No BOS service method " + serviceName + "." + methodName);
    }

    /** The bos_devportal_bizapp objects whose "bizcloud" is the cloud, each as a JSONObject with a String id. */
    private static List<Object> getAppsDesigntimeInfo(Object cloudId) {
        List<Object> apps = new ArrayList<>();
        DynamicObject[] bizApps = BusinessDataServiceHelper.load("bos_devportal_bizapp", "",
                new QFilter("bizcloud", "=", cloudId).toArray());
        if (bizApps == null) {
            return apps;
        }
        for (DynamicObject bizApp : bizApps) {
            JSONObject app = new JSONObject();
            for (Map.Entry<String, Object> property : bizApp.getValues().entrySet()) {
                Object value = property.getValue();
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                } else if (value instanceof ILocaleString) {
                    value = ((ILocaleString) value).getLocaleValue();
                }
                app.put(property.getKey(), value);
            }
            app.put("id", bizApp.getString("id"));
            apps.add(app);
        }
        return apps;
    }
}
