package htmltext;

import org.jsoup.Jsoup;

/**
 * Plain text out of HTML.
 */
public class HtmlText {

    /** The text of the HTML without its tags, entities decoded and white space collapsed. */
    public static String stripTags(String html) {
        // A fragment is placed in the body; text() returns the text of the whole document.
        return Jsoup.parse(html).text();
    }
}
