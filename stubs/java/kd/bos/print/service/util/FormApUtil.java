// Stand-in for the Kingdee Cosmic platform: reads display masks of date/time fields from a form's layout.
package kd.bos.print.service.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class FormApUtil {

    /** Field key to display mask, for the date, time and date range fields of the form whose layout sets one. */
    public static Map<String, String> dateFieldMaskMap(String formNumber) {
        Map<String, String> masks = new HashMap<>();
        String id = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        AbstractMetadata form = MetadataDao.readMeta(id, MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
        if (!(form instanceof FormMetadata) || entity == null) {
            return masks;
        }
        Set<String> dateKeys = new HashSet<>();
        for (EntityItem<?> item : entity.getItems()) {
            if (item instanceof DateTimeField || item instanceof TimeField || item instanceof DateRangeField) {
                dateKeys.add(item.getKey());
            }
        }
        for (ControlAp<?> ap : ((FormMetadata) form).getItems()) {
            if (ap instanceof FieldAp && dateKeys.contains(ap.getKey())) {
                String mask = ((FieldAp) ap).getMask();
                if (mask != null && !mask.trim().isEmpty()) {
                    masks.put(ap.getKey(), mask);
                }
            }
        }
        return masks;
    }
}
