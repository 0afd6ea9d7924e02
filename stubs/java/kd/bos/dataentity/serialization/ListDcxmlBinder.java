// Stand-in for the Kingdee Cosmic platform: a binder that knows exactly the given types.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ListDcxmlBinder extends DcBinder {

    private final List<IDataEntityType> types;

    public ListDcxmlBinder(boolean flag, Collection<? extends IDataEntityType> types) {
        this.types = new ArrayList<>(types);
    }

    List<IDataEntityType> getTypes() {
        return types;
    }
}
