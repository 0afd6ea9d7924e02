// Stand-in for the Kingdee Cosmic platform: a multi-language text.
package kd.bos.dataentity.entity;

public interface ILocaleString extends ILocaleValue<String> {

    String getLocaleValue();
}
