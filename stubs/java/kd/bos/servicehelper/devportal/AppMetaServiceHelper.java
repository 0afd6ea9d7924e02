// Stand-in for the Kingdee Cosmic platform: loads an app's design metadata.
package kd.bos.servicehelper.devportal;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {

    /** The app's metadata, or null for an unknown app. */
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean flag) {
        return MetadataDao.readAppMeta(appId);
    }
}
