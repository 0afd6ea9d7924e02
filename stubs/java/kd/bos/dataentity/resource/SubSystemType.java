// Stand-in for the Kingdee Cosmic platform: sub-system names for resource texts.
package kd.bos.dataentity.resource;

public enum SubSystemType {
    BOS
}
