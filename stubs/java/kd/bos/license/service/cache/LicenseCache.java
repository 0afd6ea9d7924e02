// Stand-in for the Kingdee Cosmic platform: licence group expiry, read from the "lic_group" entity.
package kd.bos.license.service.cache;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class LicenseCache {

    public static Date getExpireDateByGroup(Long groupId) {
        if (groupId == null) {
            return null;
        }
        DynamicObject group = BusinessDataServiceHelper.loadSingle(groupId, "lic_group");
        return group == null ? null : group.getDate("expiredate");
    }
}
