/*
 * Turns a string of mixed plain text, simple HTML tags and bare links into styled, clickable text
 * for a TextView. toLinkedText first runs parseHtmlTags, which rewrites each recognised tag into
 * its rendered text and records the spans Html.fromHtml produced for it, then addAutoLinks adds
 * Linkify links only where no HTML span already lies. setLinkedText installs the result together
 * with the shared UrlClickHandler. ListTagHandler is a separate Html.TagHandler that renders ul,
 * ol and li as tab-indented bullets or numbers, keeping a stack of open list types and per-depth
 * counters across its callbacks.
 */
package app.ads;

import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseIntArray;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class HtmlTextUtil {
    /**
     * Sets a text to a TextView. The text is considered to contain plain text,
     * HTML and links.
     * 
     * @param textView
     *            the TextView
     * @param text
     *            the text
     */
    public static void setLinkedText(TextView textView, String text) {
        textView.setText(toLinkedText(text));
        // Without a movement method the link spans would be drawn but taps on them would not reach
        // them; the one shared handler instance is reused for every view.
        textView.setMovementMethod(UrlClickHandler.getInstance());
    }

    /**
     * Converts a string to a Spanned. The string is considered to contain plain
     * text, HTML and links.
     * 
     * @param text
     *            the text
     * @return Spanned HTML
     */
    public static SpannableString toLinkedText(String text) {
        // Null becomes an empty SpannableString, so callers never get null back, and empty input
        // skips parsing entirely.
        SpannableString ss = new SpannableString(text == null ? "" : text);

        if (!TextUtils.isEmpty(text)) {
            Spanned html = parseHtmlTags(text);
            SpannableString linkedHtml = addAutoLinks(html);
            ss = linkedHtml;
        }
        return ss;
    }

    /**
     * Analyzes an HTML string and looks for URLs, e-mail addresses, phone numbers
     * and map addresses. Each one found where no span exists yet is turned into a link.
     * 
     * @param htmlSpan
     *            HTML string
     * @return SpannableString
     */
    public static SpannableString addAutoLinks(Spanned htmlSpan) {
        // Linkify runs on a separate copy so its spans can be filtered before being copied into
        // res, which starts out holding every HTML span.
        SpannableString clean = new SpannableString(htmlSpan);
        SpannableString res = new SpannableString(htmlSpan);

        Linkify.addLinks(clean, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        Object[] spansToAdd = clean.getSpans(0, htmlSpan.length(), Object.class);
        // copy auto-detected links to res string
        for (Object o : spansToAdd) {
            int start = clean.getSpanStart(o);
            int end = clean.getSpanEnd(o);
            // Checked against the HTML spans rather than res, so a detected link is dropped
            // whenever any HTML span lies in its range, e.g. text already inside an a tag keeps
            // that tag's link.
            Object[] previousExistingSpans = htmlSpan.getSpans(start, end, Object.class);
            if (previousExistingSpans.length == 0) {
                res.setSpan(o, start, end, clean.getSpanFlags(o));
            }
        }
        return res;
    }

    /**
     * Holds one span found by parseHtmlTags with its start, length and flags until the rewritten
     * string exists to attach it to.
     */
    private static class SpanRange {
        public Object span;
        public int start;
        public int length;
        public int flags;
    }

    private static SpannableString parseHtmlTags(String htmlString) {
        String htmlStr;
        // First alternative matches self-closing tags such as <br/>; the second matches an opening
        // tag, attributes containing no comma or '>', greedy content and the closing tag with the
        // same name through backreference \1. Without DOTALL the content cannot span a newline.
        String pattern = "<[a-z]+\\s*\\/>|<([a-z]+)([^,\\>]*)>(.*)<\\/\\1(\\s*)>";
        Pattern tagPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher toMatch = tagPattern.matcher(htmlString);

        List<SpanRange> spanList = new ArrayList();
        htmlStr = htmlString;

        while (toMatch.find()) {
            String match = toMatch.group(0);
            // The position is looked up in the partly rewritten htmlStr rather than taken from the
            // matcher, whose offsets refer to the original text before earlier replacements
            // shortened it; a match not found there is skipped.
            int startingPosition = htmlStr.indexOf(match);
            if (startingPosition == -1) {
                continue;
            }
            // Html.fromHtml renders just this fragment, giving its visible text and the spans to
            // re-create later.
            SpannableString toBeReplaced = new SpannableString(Html.fromHtml(match));

            for (Object object : toBeReplaced.getSpans(0, toBeReplaced.length(), Object.class)) {
                // The fragment is swapped for its rendered text inside the span loop, so a
                // fragment whose rendering has no spans keeps its markup. Pattern.quote and
                // quoteReplacement make regex characters in the markup and text literal.
                htmlStr = htmlStr.replaceFirst(Pattern.quote(match.trim()), Matcher.quoteReplacement(toBeReplaced.toString()));
                SpanRange tmpRange = new SpanRange();
                tmpRange.span = object;
                tmpRange.start = startingPosition;

                // Each span covers the whole rendered fragment, e.g. <b>Hi</b> found at position 4
                // yields a span from 4 to 6.
                tmpRange.length = toBeReplaced.toString().length();
                tmpRange.flags = toBeReplaced.getSpanFlags(object);
                spanList.add(tmpRange);
            }
            // handling BR tags as they have no text inside. Manually replacing
            // them with new line.
            if (match.matches("<br(\\s*)/>")) {
                // A <br/> renders with no span, so the loop above leaves it; it is swapped here
                // for its rendered text, every occurrence at once.
                htmlStr = htmlStr.replace(match.trim(), toBeReplaced.toString());
            }
        }
        SpannableString finalString = new SpannableString(htmlStr);
        for (SpanRange sp : spanList) {
            // Spans are attached only once all text rewriting is done, using the offsets recorded
            // for each match.
            finalString.setSpan(sp.span, sp.start, sp.start + sp.length, sp.flags);
        }
        return finalString;
    }

    /**
     * Renders ul, ol and li tags as indented bullet or numbered lists.
     */
    public static class ListTagHandler implements Html.TagHandler {

        /**
         * Open list types, innermost first; peek() tells whether the current li is bulleted or
         * numbered.
         */
        private LinkedList<ListType> tagStack;
        /**
         * Last number used per nesting depth for ordered lists; the entry is dropped when its list
         * closes, so a later list at that depth restarts at 1.
         */
        private SparseIntArray listCounters;
        /**
         * Count of open ul/ol tags; an li seen at depth 0 is ignored.
         */
        private int listDepth;

        enum ListType {
            UL, OL;

            /**
             * Case-insensitive match of the tag name against UL or OL; any other tag, li included,
             * gives null.
             */
            public static ListType parseTag(String name) {
                for (ListType type : ListType.values()) {
                    if (type.toString().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
                return null;
            }
        }

        public ListTagHandler() {
            tagStack = new LinkedList<ListType>();
            listCounters = new SparseIntArray();
            listDepth = 0;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            ListType listType = ListType.parseTag(tag);
            if (listType != null) {
                // deal with nested lists
                if (opening) {
                    // add(0) and remove() both act on the head, so the list works as a stack.
                    tagStack.add(0, listType);
                    listDepth++;
                } else {
                    if (!tagStack.isEmpty()) {
                        tagStack.remove();
                        int index = listCounters.indexOfKey(listDepth);
                        if (index >= 0) {
                            listCounters.removeAt(index);
                        }
                    }
                    // clamp to zero
                    listDepth--;
                    // An unmatched closing tag would otherwise drive the depth below zero.
                    if (listDepth < 0) {
                        listDepth = 0;
                    }
                }
            } else if (tag.equalsIgnoreCase("li") && listDepth > 0) {
                if (opening) {
                    // Indentation is added only when the item starts a new line: one tab per open
                    // list, plus one space per stacked list when nested, e.g. depth 2 gives two
                    // tabs and two spaces.
                    if (output.toString().length() > 0 && output.toString().charAt(output.toString().length() - 1) == '\n') {
                        // insert indentation
                        for (int i = 0; i < listDepth; ++i) {
                            output.append('\t');
                        }
                        if (listDepth > 1) {
                            for (int i = 0; i < tagStack.size(); ++i) {
                                output.append(' ');
                            }
                        }
                    }
                    if (ListType.UL == tagStack.peek()) {
                        output.append('•').append(' ');
                    } else {
                        int position = 1;
                        // get list position
                        if (listCounters.indexOfKey(listDepth) < 0) {
                            listCounters.put(listDepth, 1);
                        } else {
                            position = listCounters.get(listDepth) + 1;
                            listCounters.put(listDepth, position);
                        }
                        output.append(position + ".").append(' ');
                    }
                } else {
                    // make sure we add a newline at the end
                    int length = output.toString().length();
                    // A closing li ends the item with a newline unless one is already there, so
                    // the next item starts on its own line and gets indented.
                    if (length > 0 && output.toString().charAt(length - 1) != '\n') {
                        output.append('\n');
                    }
                }

            }
        }
    }
}
