/*
 * Turns a string into compressed text and back. Compression gzips the string's bytes in the given
 * encoding and stores the result as ISO-8859-1 text, then optionally encodes it with the platform
 * encrypter. Decompression undoes the same steps in reverse order. Both calls must use the same
 * encrypt flag. Null or empty input is returned unchanged.
 */
package kd.bos.inte.service.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.encrypt.EncrypterFactory;

public class GzipUtils {
    private GzipUtils() {
    }

    public static String compress(String str, String inEncoding) throws IOException {
        // The encrypter is applied by default, so a plain uncompress call expects encrypted input.
        return compress(str, inEncoding, true);
    }

    public static String compress(String str, String inEncoding, boolean isHighEncrypt) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream is closed before the buffer is read, which writes the gzip trailer;
        // reading earlier would give truncated data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes(inEncoding));
        }
        String result = out.toString("ISO-8859-1");
        if (isHighEncrypt) {
            result = EncrypterFactory.getEncrypter().encode(result);
        }
        return result;
    }

    public static String uncompress(String str, String outEncoding) throws IOException {
        return uncompress(str, outEncoding, true);
    }

    public static String uncompress(String str, String outEncoding, boolean isHighEncrypt) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        if (isHighEncrypt) {
            str = EncrypterFactory.getEncrypter().decode(str);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes(StandardCharsets.ISO_8859_1));
        try (GZIPInputStream gunzip = new GZIPInputStream(in)) {
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 at end of stream and ends the loop.
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString(outEncoding);
    }
}
