package htmldom;

import java.util.ArrayList;

import org.jsoup.nodes.Element;

/**
 * An element (or a whole document) of parsed HTML that can be searched with CSS selectors.
 */
public class HtmlElement extends HtmlNode {

    public HtmlElement(Element element) {
        super(element);
    }

    /** The elements below this one that match the CSS query, in document order. */
    public Elements select(String cssQuery) {
        Elements found = new Elements();
        // jsoup's select also returns this element itself when it matches the query.
        for (Element match : element.select(cssQuery)) {
            found.add(new HtmlElement(match));
        }
        return found;
    }

    /** The result of a select. */
    public static class Elements extends ArrayList<HtmlElement> {

        /** The first match, or null when there is none. */
        public HtmlNode first() {
            // The return type is HtmlNode; asElement turns it back into an element.
            return isEmpty() ? null : get(0);
        }
    }
}
