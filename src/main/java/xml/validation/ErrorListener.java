/*
 * Receives errors, warnings and deprecations, each naming an element and an ErrorType, plus
 * per-node element reports.
 */
package xml.validation;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public interface ErrorListener {
    void reportError(boolean flag, Element el, ErrorType errorType);

    void reportWarning(boolean flag, Element el, ErrorType errorType);

    void reportDeprecation(boolean flag, Element el, ErrorType errorType);

    void reportElement(Node n, Element el);
}
