// Stand-in for the Kingdee Cosmic platform: the layout of a label.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Object> {
}
