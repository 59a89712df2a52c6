package com.apptimize;

class VnNodeRefreshRunnable extends BaseTask {
    final ViewBinding node;
    final NodeTreeOwnerN owner;

    VnNodeRefreshRunnable(NodeTreeOwnerN nodeTreeOwnerN, ViewBinding viewBinding) {
        this.owner = nodeTreeOwnerN;
        this.node = viewBinding;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
