// Stand-in for the Kingdee Cosmic platform: a multi-language text.
package kd.bos.dataentity.entity;

import java.lang.reflect.Type;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

/** Read from JSON (e.g. a service argument {lang: text}) as a LocaleString. */
@JSONType(deserializer = ILocaleString.JsonReader.class)
public interface ILocaleString extends ILocaleValue<String> {

    String getLocaleValue();

    /** {lang: text} -> LocaleString. */
    class JsonReader implements ObjectDeserializer {

        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            Map<String, Object> texts = parser.parseObject();
            if (texts == null) {
                return null;
            }
            LocaleString text = new LocaleString();
            for (Map.Entry<String, Object> e : texts.entrySet()) {
                text.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
            return (T) text;
        }

        @Override
        public int getFastMatchToken() {
            return JSONToken.LBRACE;
        }
    }
}
