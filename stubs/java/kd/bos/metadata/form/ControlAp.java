// Stand-in for the Kingdee Cosmic platform: the layout (appearance) of one control of a form.
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractElement;

public class ControlAp<T> extends AbstractElement {
    private String visible;
    private String width;
    private boolean hidden;
    private boolean autoTextWrap;

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isAutoTextWrap() {
        return autoTextWrap;
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        this.autoTextWrap = autoTextWrap;
    }
}
