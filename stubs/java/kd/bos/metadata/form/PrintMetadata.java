// Stand-in for the Kingdee Cosmic platform: a print template's design metadata.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.metadata.AbstractMetadata;

public class PrintMetadata extends AbstractMetadata {
    private List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void setItems(List<ControlAp<?>> items) {
        this.items = items;
    }

    /** The locale texts of the template: element type to one map per element. */
    public Map<String, List<Map<String, ILocaleValue<?>>>> getLocaleItems() {
        return collectLocaleItems(this);
    }
}
