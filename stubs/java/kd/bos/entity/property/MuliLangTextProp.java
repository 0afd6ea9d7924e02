// Stand-in for the Kingdee Cosmic platform: a multi-language text property (its alias is a column of <table>_l).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MuliLangTextProp extends DynamicSimpleProperty {

    public MuliLangTextProp(String name, String alias) {
        super(name, alias);
    }
}
