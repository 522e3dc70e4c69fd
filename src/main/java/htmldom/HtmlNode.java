package htmldom;

import org.jsoup.nodes.Element;

/**
 * A node of a parsed HTML document: a thin wrapper over a jsoup element.
 */
public class HtmlNode {

    final Element element;

    HtmlNode(Element element) {
        this.element = element;
    }

    /** The attribute's value, or "" when the node has none. */
    public String attr(String name) {
        return element.attr(name);
    }

    public HtmlElement asElement() {
        // The new wrapper shares the same jsoup element, so changes made through either wrapper
        // show in both.
        return new HtmlElement(element);
    }

    /** The node's outer HTML. */
    @Override
    public String toString() {
        return element.outerHtml();
    }
}
