// Stand-in for the Kingdee Cosmic platform: one row of a DataSet.
package kd.bos.algo;

public interface Row {

    Object get(int index);
}
