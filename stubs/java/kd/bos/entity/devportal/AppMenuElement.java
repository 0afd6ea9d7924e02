// Stand-in for the Kingdee Cosmic platform: one menu of an app, opening a form.
package kd.bos.entity.devportal;

public class AppMenuElement {
    private String id;
    private String formNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public void setFormNumber(String formNumber) {
        this.formNumber = formNumber;
    }
}
