/*
 * Gathers styles into the raw list supplied by the caller. A style block adds its own styles
 * through addStylesTo, and a text node adds the result of getStyle. Both visits always return
 * true.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends DefaultVisitor {
    final List styles;
    final ResponseParser responseParser;

    StyleCollector(ResponseParser responseParser, List styles) {
        this.responseParser = responseParser;
        this.styles = styles;
    }

    @Override
    public boolean visitStyleBlock(VariableLeaf styleBlock) {
        styleBlock.addStylesTo(styles);
        return true;
    }

    @Override
    public boolean visitTextNode(TextNode textNode) {
        // The value is added without a null check.
        styles.add(textNode.getStyle());
        return true;
    }
}
