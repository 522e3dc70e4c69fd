package html;

/**
 * The same parser as htmlparser.HtmlParser, under the name ForumQuestionSync imports.
 */
public class HtmlParser extends htmlparser.HtmlParser {
}
