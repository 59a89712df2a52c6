/*
 * Calls refresh on the stored view binding when run; the owner field is kept, but run never reads
 * it.
 */
package com.apptimize;

class VnNodeRefreshRunnable extends BaseTask {
    final ViewBinding node;
    final NodeTreeOwnerN owner;

    VnNodeRefreshRunnable(NodeTreeOwnerN owner, ViewBinding node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
