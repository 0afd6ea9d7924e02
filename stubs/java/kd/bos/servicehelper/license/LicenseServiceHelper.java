// Stand-in for the Kingdee Cosmic platform: licence checks; the stand-in refuses every group.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    public static LicenseCheckResult checkPerformGroup(String licenseGroupNumber) {
        return new LicenseCheckResult();
    }
}
