// Stand-in for the Kingdee Cosmic platform: runs an entity operation ("save") and reports its result.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityStore;

public class OperationServiceHelper {

    /** "save" stores the objects; any other operation, or a failing save, gives a failed result. */
    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        // The platform runs any operation the entity defines.
        if (!"save".equals(opKey)) {
            return new OperationResult(false, "Unsupported operation: " + opKey);
        }
        try {
            EntityStore.save(objs);
            return new OperationResult(true, null);
        } catch (RuntimeException e) {
            return new OperationResult(false, e.getMessage());
        }
    }
}
