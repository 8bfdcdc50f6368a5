/*
 * Stand-in for the platform's transaction handle: markRollback() then close() undoes this thread's
 * writes of the transaction; close() alone keeps them.
 */
package kd.bos.db.tx;

import kd.bos.stub.Store;

public class TXHandle implements AutoCloseable {
    TXHandle() {
    }

    public void markRollback() {
        Store.markRollback();
    }

    @Override
    public void close() {
        Store.end();
    }
}
