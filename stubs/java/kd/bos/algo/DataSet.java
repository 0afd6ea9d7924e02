// Stand-in for the Kingdee Cosmic platform: the rows of a query.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    @Override
    void close();
}
