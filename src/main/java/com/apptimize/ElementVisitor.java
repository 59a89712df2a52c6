package com.apptimize;

/**
 * Visitor over the rule tree; each method returns true to descend into the node's children.
 */
public interface ElementVisitor {

    boolean visitStyleScope(ResponseParser ast);

    boolean visitEventNode(EventNode node);

    boolean visitAudienceRule(AudienceRule node);

    boolean visitExperimentConfig(ExperimentConfig node);

    boolean visitEnrollment(Enrollment enrollment);

    boolean visitStyleBlock(VariableLeaf stylable);

    boolean visitTextNode(TextNode node);

    boolean visitViewNode(ViewNode node);
}
