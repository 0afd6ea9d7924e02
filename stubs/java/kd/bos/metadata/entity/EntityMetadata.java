// Stand-in for the Kingdee Cosmic platform: an entity's design metadata and its fields.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
    private List<EntityItem<?>> items = new ArrayList<>();

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public void setItems(List<EntityItem<?>> items) {
        this.items = items;
    }
}
