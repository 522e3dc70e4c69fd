package dialogs;

import org.jsoup.parser.Parser;

/**
 * Text helpers for the dialogs and notifications that show server-sent HTML.
 */
public class DefaultDialogTask {

    /** Decodes the HTML entities in text (&amp;amp; -> &amp;, &amp;nbsp; -> no-break space, ...). */
    public static String decodeText(String text) {
        // False decodes the text as element content, not as an attribute value; this changes how
        // entities without a trailing semicolon are read.
        return Parser.unescapeEntities(text, false);
    }
}
