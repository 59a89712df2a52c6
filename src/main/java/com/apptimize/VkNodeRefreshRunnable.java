/*
 * Refreshes one view binding when run; the owner reference is stored, but run does not use it.
 */
package com.apptimize;

class VkNodeRefreshRunnable extends BaseTask {
    final ViewBinding node;
    final NodeTreeOwnerK owner;

    VkNodeRefreshRunnable(NodeTreeOwnerK owner, ViewBinding node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
