// Stand-in for the Kingdee Cosmic platform: the layout of a bill/base data form control, with its list form.
package kd.bos.metadata.form;

public class BillFormAp extends ControlAp<Object> {
    private FormMetadata listMeta;

    public FormMetadata getListMeta() {
        return listMeta;
    }

    public void setListMeta(FormMetadata listMeta) {
        this.listMeta = listMeta;
    }
}
