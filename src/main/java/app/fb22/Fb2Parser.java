/*
 * Turns FictionBook XML text into an Fb2Document by walking pull-parser events once, escaping the
 * characters of each text event and handing them to a document method chosen by the current parser
 * state. Start tags change that state. The indent, lineBreaks and styleTag fields collect
 * formatting that readText puts around the next text and then clears. Local strings in parse name
 * the last opened container, header tag and title-like tag. Tag groups are recognised by
 * case-insensitive name tests. Sections are created on body start tags and paragraphs on section
 * start tags, so later text has somewhere to go.
 */
package app.fb22;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;

import app.fb2.Fb2Document;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Fb2Parser {

    /**
     * Pending prefix for the next text. A paragraph-group start tag sets it to a newline, then p
     * adds four non-breaking spaces and stanza adds one more newline. parse never resets these
     * three fields, so anything still pending when one parse ends leads the first text of the next
     * parse on the same instance.
     */
    private String indent = "";
    /**
     * Grows by two newlines per empty-line tag, so two empty-line tags before a text put four
     * newlines ahead of it.
     */
    private String lineBreaks = "";
    /**
     * Opening tag from htmlTagFor for the latest inline style start tag. Only the next text event
     * is wrapped, so with strong around emphasis the text gets only the italic tag, because the
     * last one opened wins.
     */
    private String styleTag = "";

    /**
     * Matches the element name in any letter case and returns an opening tag that wrapWithTag
     * knows. Any other name gives the empty string, which wrapWithTag leaves unwrapped.
     */
    private String htmlTagFor(String fbTagName) {
        if (fbTagName.equalsIgnoreCase("emphasis")) {
            return "<i>";
        }
        if (fbTagName.equalsIgnoreCase("strong")) {
            return "<b>";
        }
        if (fbTagName.equalsIgnoreCase("sub")) {
            return "<sub>";
        }
        if (fbTagName.equalsIgnoreCase("sup")) {
            return "<sup>";
        }
        if (fbTagName.equalsIgnoreCase("strikethrough")) {
            return "<del>";
        }
        if (fbTagName.equalsIgnoreCase("a")) {
            return "<a>";
        }
        return "";
    }

    /**
     * Closes and reopens the tag at every whitespace run and collapses each run to one space: "a
     * b" with <i> becomes "<i>a</i> <i>b</i>", and " a" becomes "<i></i> <i>a</i>". An empty or
     * unknown tag returns the text unchanged.
     */
    private String wrapWithTag(String text, String tag) {
        if ("<i>".equals(tag)) {
            return "<i>" + text.replaceAll("\\s+", "</i> <i>") + "</i>";
        }
        if ("<b>".equals(tag)) {
            return "<b>" + text.replaceAll("\\s+", "</b> <b>") + "</b>";
        }
        if ("<sup>".equals(tag)) {
            return "<sup>" + text.replaceAll("\\s+", "</sup> <sup>") + "</sup>";
        }
        if ("<sub>".equals(tag)) {
            return "<sub>" + text.replaceAll("\\s+", "</sub> <sub>") + "</sub>";
        }
        if ("<del>".equals(tag)) {
            return "<del>" + text.replaceAll("\\s+", "</del> <del>") + "</del>";
        }
        if ("<a>".equals(tag)) {
            return "<a>" + text.replaceAll("\\s+", "</a> <a>") + "</a>";
        }
        return text;
    }

    /**
     * Called only from the text branch of parse, so getText returns that event's characters, and
     * each call uses up all three pending formatting fields.
     */
    private String readText(XmlPullParser parser) {
        // Breaks go first, then the indent, then the wrapped text. Clearing afterwards limits them
        // to this one text event.
        // The text is escaped, so a '<' or '&' in it shows as such in the HTML built around it.
        String val = lineBreaks + indent + wrapWithTag(TextUtils.htmlEncode(parser.getText()), styleTag);
        indent = "";
        lineBreaks = "";
        styleTag = "";
        return val;
    }

    /**
     * Plain substring test, case-sensitive, with no XML parsing. Null or empty input gives false.
     */
    public static boolean isFictionBook(String value) {
        if (TextUtils.isEmpty(value)) return false;
        return value.contains("FictionBook");
    }

    /**
     * Header-group names. parse stores the last one opened in header and clears it again on that
     * tag's end tag.
     */
    private boolean isDescriptionTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase("author")
                || parser.getName().equalsIgnoreCase("book-title")
                || parser.getName().equalsIgnoreCase("id")
                || parser.getName().equalsIgnoreCase("coverpage");
    }

    /**
     * Names that set styleTag. The link case goes through isLinkTag.
     */
    private boolean isInlineStyleTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase("emphasis")
                || parser.getName().equalsIgnoreCase("strong")
                || parser.getName().equalsIgnoreCase("sub")
                || parser.getName().equalsIgnoreCase("sup")
                || parser.getName().equalsIgnoreCase("strikethrough")
                || isLinkTag(parser);
    }

    private boolean isImageTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase("image");
    }

    /**
     * Paragraph-level names only shape the pending indent. None of them creates a paragraph
     * object; that happens on section start tags.
     */
    private boolean isParagraphTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase("p")
                || parser.getName().equalsIgnoreCase("poem")
                || parser.getName().equalsIgnoreCase("stanza")
                || parser.getName().equalsIgnoreCase("subtitle")
                || parser.getName().equalsIgnoreCase("text-author")
                || parser.getName().equalsIgnoreCase("cite")
                || parser.getName().equalsIgnoreCase("table")
                || parser.getName().equalsIgnoreCase("v");
    }

    /**
     * Container names. parse keeps the last one opened in document, and no end tag resets it, so
     * text after a closing section still routes by the last container that was opened.
     */
    private boolean isDocumentTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase("description")
                || parser.getName().equalsIgnoreCase("document-info")
                || parser.getName().equalsIgnoreCase("body")
                || parser.getName().equalsIgnoreCase("section")
                || parser.getName().equalsIgnoreCase("binary");
    }

    /**
     * Title-group names, kept in title and cleared on their end tags.
     */
    private boolean isTitleTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase("title")
                || parser.getName().equalsIgnoreCase("epigraph")
                || parser.getName().equalsIgnoreCase("annotation");
    }

    /**
     * Malformed XML never escapes as an exception. Reader and parser errors add their message as
     * error text and stop parsing, returning what was built so far. An exception inside one
     * event is recorded the same way, and the loop goes on. fbText must not be null. The three
     * strings hold the last opened tag of each group and decide where text goes.
     */
    public Fb2Document parse(String fbText) {
        Fb2Document doc = new Fb2Document();
        // Starts empty, so text before any container matches no branch and is dropped.
        String document = "";
        String header = "";
        String title = "";
        try {
            //factory to create new parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness getName and getAttributeName return local names, so
            // prefixed elements and attributes still match the bare names tested here.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(fbText));
            // get starttag/endtag/text/comment etc values which help
            // to understand underlying xml format
            int eventType = parser.getEventType();
            // Both stay null until a body start tag, and a section start tag, have been seen. Text
            // that needs them while they are null is dropped.
            Fb2Document.Section section = null;
            Fb2Document.Paragraph paragraph = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                try {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Image only counts while header is coverpage, meaning its end tag hasn't
                        // been seen yet. The first attribute's value is used whatever its name.
                        if (isImageTag(parser)) {
                            if (header.equalsIgnoreCase("coverpage") && parser.getAttributeCount() > 0) {
                                doc.setCoverId(parser.getAttributeValue(0));
                            }
                        } else if (isParagraphTag(parser)) {
                            // A newline left pending by an earlier tag is kept, not replaced. For
                            // poem, stanza, v that gives "\n", then "\n\n", then still "\n\n"
                            // before the verse text.
                            if (TextUtils.isEmpty(indent)) {
                                indent = "\n";
                            }

                            if (parser.getName().equalsIgnoreCase("p")) {
                                indent = indent + "&nbsp;&nbsp;&nbsp;&nbsp;";
                            } else if (parser.getName().equalsIgnoreCase("stanza")) {
                                indent = indent + "\n";
                            }
                        } else if (parser.getName().equalsIgnoreCase("empty-line")) {
                            lineBreaks += "\n\n";
                        } else if (isInlineStyleTag(parser)) {
                            styleTag = htmlTagFor(parser.getName());
                        } else if (isDescriptionTag(parser)) {
                            header = parser.getName();
                        } else if (isTitleTag(parser)) {
                            title = parser.getName();
                        } else if (isDocumentTag(parser)) {
                            document = parser.getName();
                            // All attributes are checked by name, so the id may sit anywhere,
                            // unlike the body and section ids, which always read attribute 0.
                            if (document.equalsIgnoreCase("binary")) {
                                for (int i=0; i < parser.getAttributeCount(); i++) {
                                    String name = parser.getAttributeName(i);
                                    if (name.equals("id")) {
                                        doc.setPendingBinaryId(parser.getAttributeValue(i));
                                    }
                                }
                            } else if (document.equalsIgnoreCase("body")) {
                                // Every body start tag adds a new section, titled by its first
                                // attribute or empty.
                                String sectionTitle = parser.getAttributeCount() > 0
                                        ? parser.getAttributeValue(0) : "";
                                section = doc.addSection(sectionTitle);
                            } else if (section != null && document.equalsIgnoreCase("section")) {
                                String paragraphId = parser.getAttributeCount() > 0
                                        ? parser.getAttributeValue(0) : "";
                                paragraph = section.addParagraph(paragraphId);
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // closing tag: reset to a marker that matches no tag name
                        if (isTitleTag(parser)) {
                            title = "xmlfreaktag";
                        } else if (isDescriptionTag(parser)) {
                            header = "xmlfreaktag";
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        // Title is tested before header, so annotation text wins even inside
                        // author. Description text outside annotation, author and book-title falls
                        // through to appendDescriptionLine.
                        if (document.equalsIgnoreCase("description")) {
                            if (title.equalsIgnoreCase("annotation")) {
                                doc.appendAnnotation(readText(parser));
                            } else if (header.equalsIgnoreCase("author")) {
                                doc.appendAuthor(readText(parser));
                            } else if (header.equalsIgnoreCase("book-title")) {
                                doc.appendTitle(readText(parser));
                            } else {
                                doc.appendDescriptionLine(readText(parser));
                            }
                        } else if (document.equalsIgnoreCase("document-info")) {
                            doc.setDocumentInfo(readText(parser));
                        } else if (document.equalsIgnoreCase("binary")) {
                            // Binary text also goes through readText, so any pending indent or
                            // line breaks are put in front of it.
                            doc.storeBinary(readText(parser));
                        } else if (section != null) {
                            // Under body only title and epigraph text is kept. Other body-level
                            // text matches no branch.
                            if (document.equalsIgnoreCase("body")) {
                                if (title.equalsIgnoreCase("title")) {
                                    section.appendTitle(readText(parser));
                                } else if (title.equalsIgnoreCase("epigraph")) {
                                    section.appendEpigraph(readText(parser));
                                }
                            } else if (document.equalsIgnoreCase("section") && paragraph != null) {
                                if (title.equalsIgnoreCase("title")) {
                                    paragraph.setTitle(readText(parser));
                                } else if (title.equalsIgnoreCase("epigraph")) {
                                    paragraph.appendEpigraph(readText(parser));
                                } else if (title.equalsIgnoreCase("annotation")) {
                                    paragraph.appendAnnotation(readText(parser));
                                } else {
                                    paragraph.appendText(readText(parser));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures with a null message leave no trace. Either way the loop continues
                    // with the next event.
                    if (e.getMessage() != null) {
                        doc.appendError(e.getMessage());
                    }
                }

                // next sits outside the inner try, so its errors reach the outer handlers and end
                // the parse.
                eventType = parser.next();
                // Skips a whitespace-only text event, so formatting whitespace between tags
                // doesn't use up the pending indent, breaks or style.
                if (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
                    eventType = parser.next();
                }
            }
            return doc;
        }  catch (IOException e) {
            if (e.getMessage() != null) {
                doc.appendError(e.getMessage());
            }
            return doc;
        } catch (XmlPullParserException e) {
            if (e.getMessage() != null) {
                doc.appendError(e.getMessage());
            }
            return doc;
        }
    }

    /**
     * Only the element a, in any letter case.
     */
    public boolean isLinkTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase("a");
    }
}
