// Stand-in for the Kingdee Cosmic platform: an e-mail field.
package kd.bos.metadata.entity.commonfield;

public class EmailField extends Field {
}
