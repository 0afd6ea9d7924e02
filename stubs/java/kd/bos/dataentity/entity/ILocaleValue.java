// Stand-in for the Kingdee Cosmic platform: a map from language code to a value.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {
}
