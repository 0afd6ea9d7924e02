// Stand-in for the Kingdee Cosmic platform: the layout of a field control (label, width, display mask).
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {
    private String labelDirection;
    private String labelWidth;
    private boolean showTitle = true;
    private boolean fullLine;
    private String mask;

    public String getLabelDirection() {
        return labelDirection;
    }

    public void setLabelDirection(String labelDirection) {
        this.labelDirection = labelDirection;
    }

    public String getLabelWidth() {
        return labelWidth;
    }

    public void setLabelWidth(String labelWidth) {
        this.labelWidth = labelWidth;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isFullLine() {
        return fullLine;
    }

    public void setFullLine(boolean fullLine) {
        this.fullLine = fullLine;
    }

    /** The display mask of a date or time field. */
    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
