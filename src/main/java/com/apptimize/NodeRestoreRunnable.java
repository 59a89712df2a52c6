/*
 * Task that restores one view binding when run; the owner is stored but never read.
 */
package com.apptimize;

class NodeRestoreRunnable extends BaseTask {
    final ViewBinding node;
    final NodeRestoreOwner owner;

    NodeRestoreRunnable(NodeRestoreOwner owner, ViewBinding node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.restore();
    }
}
