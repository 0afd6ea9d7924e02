// Stand-in for the Kingdee Cosmic platform: a form's design metadata (its control layouts).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata extends AbstractMetadata {
    private List<ControlAp<?>> items = new ArrayList<>();
    private EntityMetadata entityMetadata;

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setItems(List<ControlAp<?>> items) {
        this.items = items;
    }

    public void bindEntityMetadata(EntityMetadata em) {
        this.entityMetadata = em;
    }

    /** The locale texts of the form and of its bound entity: element type to one map per element. */
    public Map<String, List<Map<String, ILocaleValue<?>>>> getLocaleItems() {
        return collectLocaleItems(this, entityMetadata);
    }
}
