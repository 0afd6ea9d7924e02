// Stand-in for the Kingdee Cosmic platform: an Encrypter doing Base64 of the ISO-8859-1 bytes.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncrypterFactory {

    private static final Encrypter BASE64 = new Encrypter() {
        @Override
        public String encode(String plain) {
            return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.ISO_8859_1));
        }

        @Override
        public String decode(String encoded) {
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.ISO_8859_1);
        }
    };

    public static Encrypter getEncrypter() {
        return BASE64;
    }
}
