package htmlparser;

import org.jsoup.Jsoup;

import htmldom.HtmlElement;

/**
 * Parses HTML text with jsoup.
 */
public class HtmlParser {

    /** The document of the HTML text; jsoup mends broken markup as a browser would. */
    public static HtmlElement parse(String html) {
        // jsoup always builds html, head and body, so even a fragment gives a whole document.
        return new HtmlElement(Jsoup.parse(html));
    }
}
