// Stand-in for the host platform: the scope of a set of DataSet computations; nothing is held here.
package kd.bos.algo;

public class AlgoContext implements AutoCloseable {
    @Override
    public void close() {
    }
}
