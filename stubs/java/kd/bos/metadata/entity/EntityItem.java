// Stand-in for the Kingdee Cosmic platform: base of the items (fields) of an entity's metadata.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public abstract class EntityItem<T> extends AbstractElement {
}
