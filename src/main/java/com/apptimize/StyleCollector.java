package com.apptimize;

import java.util.List;

class StyleCollector extends DefaultVisitor {
    final List styles;
    final ResponseParser responseParser;

    StyleCollector(ResponseParser source, List target) {
        this.responseParser = source;
        this.styles = target;
    }

    @Override
    public boolean visitStyleBlock(VariableLeaf styleBlock) {
        styleBlock.addStylesTo(styles);
        return true;
    }

    @Override
    public boolean visitTextNode(TextNode moduleNode) {
        styles.add(moduleNode.getStyle());
        return true;
    }
}
