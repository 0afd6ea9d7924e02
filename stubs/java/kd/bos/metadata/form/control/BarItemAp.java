// Stand-in for the Kingdee Cosmic platform: the layout of a toolbar item.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class BarItemAp extends ControlAp<Object> {
}
