// Stand-in for the Kingdee Cosmic platform: base of form, print and entity design metadata.
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

public abstract class AbstractMetadata {
    private String id;
    private String key;
    private LocaleString name;
    private String modelType;
    private String inheritPath;
    private String bizappId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /** Comma-separated ids of the metadata this one inherits, farthest ancestor first. */
    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    /**
     * Every locale text under the given metadata objects: element type (class simple name) to one map per
     * element, keyed "elementId.property" (the root is named by its class simple name).
     */
    protected Map<String, List<Map<String, ILocaleValue<?>>>> collectLocaleItems(AbstractMetadata... roots) {
        Map<String, List<Map<String, ILocaleValue<?>>>> items = new LinkedHashMap<>();
        DcBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(getModelType(), false));
        for (AbstractMetadata root : roots) {
            if (root != null) {
                collect(binder, root, root.getClass().getSimpleName(), items);
            }
        }
        return items;
    }

    private static void collect(DcBinder binder, Object node, String nodeId,
                                Map<String, List<Map<String, ILocaleValue<?>>>> items) {
        IDataEntityType type = binder.getDataEntityType(node);
        if (type == null) {
            return;
        }
        Map<String, ILocaleValue<?>> own = new LinkedHashMap<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            Object value = prop.getValue(node);
            if (value == null) {
                continue;
            }
            String id = nodeId + "." + prop.getName();
            if (prop instanceof ICollectionProperty) {
                int index = 0;
                for (Object entry : (List<?>) value) {
                    collect(binder, entry, entryId(binder, entry, nodeId, id, index++), items);
                }
            } else if (prop instanceof IComplexProperty) {
                collect(binder, value, id, items);
            } else if (value instanceof ILocaleValue) {
                own.put(id, (ILocaleValue<?>) value);
            }
        }
        if (!own.isEmpty()) {
            String elementType = node.getClass().getSimpleName();
            List<Map<String, ILocaleValue<?>>> list = items.get(elementType);
            if (list == null) {
                list = new ArrayList<>();
                items.put(elementType, list);
            }
            list.add(own);
        }
    }

    /** Elements are named by their own id; other list entries (combo items, ...) by their holder and id. */
    private static String entryId(DcBinder binder, Object entry, String nodeId, String listId, int index) {
        IDataEntityType type = binder.getDataEntityType(entry);
        ISimpleProperty pk = type == null ? null : type.getPrimaryKey();
        Object pkValue = pk == null ? null : pk.getValue(entry);
        if (pkValue == null) {
            return listId + "[" + index + "]";
        }
        return entry instanceof AbstractElement ? pkValue.toString() : nodeId + "." + pkValue;
    }
}
