package com.apptimize;

/**
 * Identity State Stack.
 * Pushes each matching EventNode unchanged, so the top is the innermost EventNode.
 */
class IdentityStateStack extends StateStack<EventNode, EventNode> {

    /**
     * Constructor for the IdentityStateStack which is based off of the generic EventNode.
     */
    public IdentityStateStack() {
        super(EventNode.class, null);
    }

    @Override
    protected EventNode transform(EventNode eventNode) {
        return eventNode;
    }

}
