/*
 * Stand-in for the platform's transactions: required() opens a transaction on this thread, or joins
 * the one already open.
 */
package kd.bos.db.tx;

import kd.bos.stub.Store;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        Store.begin();
        return new TXHandle();
    }
}
