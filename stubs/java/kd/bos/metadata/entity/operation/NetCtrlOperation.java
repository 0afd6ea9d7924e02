// Stand-in for the Kingdee Cosmic platform: an operation under network control.
package kd.bos.metadata.entity.operation;

import kd.bos.dataentity.entity.LocaleString;

public class NetCtrlOperation {
    private String id;
    private LocaleString name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
