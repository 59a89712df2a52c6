/*
 * Task that applies one view binding when run; the owner is stored but never read.
 */
package com.apptimize;

class NodeApplyRunnable extends BaseTask {
    final ViewBinding node;
    final NodeApplyOwner owner;

    NodeApplyRunnable(NodeApplyOwner owner, ViewBinding node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.apply();
    }
}
