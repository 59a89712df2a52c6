package com.apptimize;

class VkNodeRefreshRunnable extends BaseTask {
    final ViewBinding node;
    final NodeTreeOwnerK owner;

    VkNodeRefreshRunnable(NodeTreeOwnerK nodeTreeOwnerK, ViewBinding viewBinding) {
        this.owner = nodeTreeOwnerK;
        this.node = viewBinding;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
