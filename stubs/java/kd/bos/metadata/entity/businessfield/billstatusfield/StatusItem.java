// Stand-in for the Kingdee Cosmic platform: one status of a bill status field.
package kd.bos.metadata.entity.businessfield.billstatusfield;

import kd.bos.dataentity.entity.LocaleString;

public class StatusItem {
    private String id;
    private LocaleString caption;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
