// Stand-in for the Kingdee Cosmic platform: the kinds of display formats.
package kd.bos.entity.format;

public enum FormatTypes {
    Number,
    Currency
}
