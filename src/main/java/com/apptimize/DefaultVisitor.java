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
    public boolean visitImageNode(AudienceRule node) {
        return true;
    }

    @Override
    public boolean visitActionNode(ExperimentConfig node) {
        return true;
    }

    @Override
    public boolean visitViewSnapshot(Enrollment ast) {
        return true;
    }

    @Override
    public boolean visitStyleBlock(BuildInfo stylable) {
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
