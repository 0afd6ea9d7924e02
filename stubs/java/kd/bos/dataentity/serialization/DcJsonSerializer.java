// Stand-in for the Kingdee Cosmic platform: a DynamicObject to JSON and back, typed by the binder.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DynamicObjectJson;

public class DcJsonSerializer {

    private final DcBinder binder;

    public DcJsonSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public String serializeToString(Object entity, Object target) {
        return DynamicObjectJson.toJson((DynamicObject) entity).toJSONString();
    }

    /** A DynamicObject of the binder's (first DynamicObject) type. */
    public Object deserializeFromString(String json, Object target) {
        DynamicObjectType type = new DynamicObjectType(null);
        if (binder instanceof ListDcxmlBinder) {
            for (IDataEntityType t : ((ListDcxmlBinder) binder).getTypes()) {
                if (t instanceof DynamicObjectType) {
                    type = (DynamicObjectType) t;
                    break;
                }
            }
        }
        return DynamicObjectJson.fromJson(JSON.parseObject(json), type);
    }
}
