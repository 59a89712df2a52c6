package com.apptimize;

class NodeDRunnable extends BaseTask {
    final ViewBinding node;
    final NodeTreeOwnerX owner;

    NodeDRunnable(NodeTreeOwnerX nodeTreeOwnerX, ViewBinding viewBinding) {
        this.owner = nodeTreeOwnerX;
        this.node = viewBinding;
    }

    @Override
    public void run() {
        this.node.restore();
    }
}
