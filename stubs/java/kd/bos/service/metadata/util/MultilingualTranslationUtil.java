// Stand-in for the Kingdee Cosmic platform: reads design metadata with its locale texts.
package kd.bos.service.metadata.util;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class MultilingualTranslationUtil {

    /** The metadata of this id and category with all its locale texts (the stand-in keeps them all), or null. */
    public static AbstractMetadata readMeta(String id, MetaCategory category, boolean ignoreDirtyLocale) {
        return MetadataDao.readMeta(id, category);
    }
}
