// Stand-in for the Kingdee Cosmic platform: licence service whose mode needs a licence per language.
package kd.bos.license.service;

import kd.bos.license.api.ILicenseService;

public class LicenseServiceImpl implements ILicenseService {

    // modes 2 and 4 skip the language licence check; this stand-in runs in mode 1
    private static final int MODE_TYPE = 1;

    @Override
    public int getModeType() {
        return MODE_TYPE;
    }
}
