// Stand-in for the Kingdee Cosmic platform: language codes.
package kd.bos.lang;

public enum Lang {
    zh_CN
}
