// Stand-in for the Kingdee Cosmic platform: the outcome of a licence check (the stand-in grants none).
package kd.bos.license.api;

public class LicenseCheckResult {

    public boolean getHasLicense() {
        return false;
    }
}
