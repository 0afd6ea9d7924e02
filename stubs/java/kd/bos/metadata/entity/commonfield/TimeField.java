// Stand-in for the Kingdee Cosmic platform: a time field.
package kd.bos.metadata.entity.commonfield;

public class TimeField extends Field {
}
