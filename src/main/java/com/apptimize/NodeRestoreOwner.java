package com.apptimize;

/**
 * Owner of the node runnables of one kind; they keep it but never read it.
 */
final class NodeRestoreOwner {
}
