package xml.validation;

import node.Node;
import html.Element;

public interface ErrorListener {
    void reportError(boolean flag, Element el, ErrorType errorType);

    void reportWarning(boolean flag, Element el, ErrorType errorType);

    void reportDeprecation(boolean flag, Element el, ErrorType errorType);

    void reportElement(Node n, Element el);
}
