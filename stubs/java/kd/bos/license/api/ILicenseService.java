// Stand-in for the Kingdee Cosmic platform: the licence service (found through ServiceLoader).
package kd.bos.license.api;

public interface ILicenseService {

    int getModeType();
}
