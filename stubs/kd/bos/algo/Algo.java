// Stand-in for the host platform: DataSet computations.
package kd.bos.algo;

public class Algo {
    public static AlgoContext newContext() {
        return new AlgoContext();
    }
}
