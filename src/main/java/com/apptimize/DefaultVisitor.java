/*
 * Every visit method returns true without reading its argument. Subclasses override only the node
 * kinds they handle and inherit this behaviour for the rest. Note that visitStyleScope receives
 * the ResponseParser itself, not a node.
 */
package com.apptimize;

/* Visitor that does nothing except return true */
public class DefaultVisitor implements ElementVisitor {

    @Override
    public boolean visitStyleScope(ResponseParser ast) {
        return true;
    }

    @Override
    public boolean visitEventNode(EventNode node) {
        return true;
    }

    @Override
    public boolean visitAudienceRule(AudienceRule node) {
        return true;
    }

    @Override
    public boolean visitExperimentConfig(ExperimentConfig node) {
        return true;
    }

    @Override
    public boolean visitEnrollment(Enrollment enrollment) {
        return true;
    }

    @Override
    public boolean visitStyleBlock(VariableLeaf stylable) {
        return true;
    }

    @Override
    public boolean visitTextNode(TextNode node) {
        return true;
    }

    @Override
    public boolean visitViewNode(ViewNode node) {
        return true;
    }

}
