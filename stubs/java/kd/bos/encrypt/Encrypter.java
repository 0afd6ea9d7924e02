// Stand-in for the Kingdee Cosmic platform: a reversible text encoding.
package kd.bos.encrypt;

public interface Encrypter {

    String encode(String plain);

    String decode(String encoded);
}
