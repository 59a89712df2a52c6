package com.apptimize;

class NodeGRunnable extends BaseTask {
    final ViewBinding node;
    final NodeTreeOwnerW owner;

    NodeGRunnable(NodeTreeOwnerW nodeTreeOwnerW, ViewBinding viewBinding) {
        this.owner = nodeTreeOwnerW;
        this.node = viewBinding;
    }

    @Override
    public void run() {
        this.node.apply();
    }
}
