// Stand-in for the Kingdee Cosmic platform: the layout of a toolbar item of an advanced container.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class AdvConBarItemAp extends ControlAp<Object> {
}
