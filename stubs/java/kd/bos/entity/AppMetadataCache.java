// Stand-in for the Kingdee Cosmic platform: runtime app info, read from the app metadata registry.
package kd.bos.entity;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;

public class AppMetadataCache {

    /** The app's runtime info, or null for an unknown app. */
    public static AppInfo getAppInfo(String appId) {
        AppMetadata app = MetadataDao.readAppMeta(appId);
        return app == null ? null : new AppInfo(app.getId(), app.getNumber(), app.getCloudId());
    }
}
