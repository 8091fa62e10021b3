/*
 * Turns FictionBook (fb2) XML text into an Fb2Document by walking it once with an XmlPullParser.
 * It also offers two static helpers: a substring check for FictionBook content and a check of a
 * file against an XML Schema. While parsing, three local context strings record the most recent
 * container, description-child and heading tags. Each non-whitespace TEXT event is sent to an
 * Fb2Document method chosen by those strings. Three instance fields carry pending line-break,
 * blank-line and inline-format markup from start tags to the next routed text, where getValue
 * prepends and clears them. Because that state lives on the instance, concurrent fb2Parsing calls
 * on one object would share it.
 */
package com.minolor.xmleditor;

import android.text.TextUtils;

import com.minolor.xmleditor.viewpager.Fb2Document;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parsing xml data. Now only support fb2 (FictionBook)
 */
public class XmlUtil {

    private static final String TAG = "XML_Util";
    private static final boolean DEBUG = false;

    private static final String ID = "id";
    private static final String TEXT_AUTHOR = "text-author";
    private static final String SUB_TITLE = "subtitle";
    /**
     * Written into stAn or stAu on matching end tags; it equals none of the tag names compared
     * against, so it clears that context.
     */
    private static final String FREAK_TAG = "xmlfreaktag";
    private static final String V_TAG = "v";
    private static final String CITE = "cite";
    private static final String EMPTY = "empty-line";
    private static final String BINARY = "binary";
    private static final String BODY = "body";
    private static final String POEM = "poem";
    private static final String EPIGRAPH = "epigraph";
    private static final String ANNOTATION = "annotation";
    private static final String SECTION = "section";
    private static final String TITLE = "title";
    private static final String STRANZA = "stanza";
    private static final String PARAGRAPH = "p";
    private static final String EMPHASIS = "emphasis";
    private static final String STRONG = "strong";
    private static final String SUB = "sub";
    private static final String SUP = "sup";
    private static final String STRIKE = "strikethrough";
    private static final String LINK = "a";
    private static final String TABLE = "table";
    private static final String IMAGE = "image";
    private static final String DESCRIPTION = "description";
    private static final String AUTHOR = "author";
    private static final String BOOK_TITLE = "book-title";
    private static final String DOC_INFO = "document-info";
    private static final String COVER_PAGE = "coverpage";

    /**
     * checkFormattedText maps fb2 inline tags to these strings, and getFormattedText compares
     * formatString against them to choose the wrapping.
     */
    private static final String EMPHASIS_HTML = "<i>";
    private static final String STRONG_HTML = "<b>";
    private static final String SUB_HTML = "<sub>";
    private static final String SUP_HTML = "<sup>";
    private static final String STRIKE_HTML = "<del>";
    private static final String LINK_HTML = "<a>";

    private static final String FICTION_BOOK = "FictionBook";

    /**
     * Built by paragraph-like start tags and consumed by getValue. Example: poem gives "\n", then
     * stanza appends "\n" for "\n\n", then v adds nothing; a lone p gives "\n" followed by four
     * &nbsp; entities.
     */
    private String newLineString = "";
    /**
     * Grows by "\n\n" for each empty-line tag, so two empty-line tags before a text add four
     * newlines to it.
     */
    private String emptyLineString = "";
    /**
     * Holds one opening HTML tag; a later formatting tag replaces rather than nests the earlier
     * one, and getValue clears it after one text.
     */
    private String formatString = "";

    /**
     * Fb2 parsing
     * @param xml data fom file
     * @return Fb2Document entity model
     */
    public Fb2Document fb2Parsing(String xml) {
        // Never throws for bad input: every caught failure message is added to the document as a
        // parsing error, and the partly filled document is still returned.
        Fb2Document fb2Document = new Fb2Document();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness getName returns the local name, so prefixed elements still
            // match the plain constants.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            int eventType = parser.getEventType();
            // stUrl holds the last container (description, document-info, body, section, binary),
            // stAn the last heading (title, epigraph, annotation), and stAu the last description
            // child (author, book-title, id, coverpage).
            String stUrl = "";
            String stAn = "";
            String stAu = "";
            // Both stay null until a body or section start tag is seen, so body text arriving
            // earlier is not stored.
            Fb2Document.FBBody fbBody = null;
            Fb2Document.FBSection fbSection = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // This inner try lets one failing event be recorded while the loop goes on to the
                // next event.
                try {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (isImageTag(parser)) {
                                // An image counts as a cover only while stAu is coverpage; the
                                // first attribute's value is used whatever its name.
                                if (stAu.equalsIgnoreCase(COVER_PAGE)) {
                                    if (parser.getAttributeCount() > 0) {
                                        fb2Document.addCoverName(parser.getAttributeValue(0));
                                    }
                                }

                            } else if (isNewLine(parser)) {
                                // "\n" is added only when nothing is pending, so nested tags such
                                // as cite then p share one line break and only add their own
                                // suffix.
                                if (TextUtils.isEmpty(newLineString)) {
                                    newLineString = "\n";
                                }
                                if (parser.getName().equalsIgnoreCase(PARAGRAPH)) {
                                    newLineString += "&nbsp;&nbsp;&nbsp;&nbsp;";
                                } else if (parser.getName().equalsIgnoreCase(STRANZA)) {
                                    newLineString += "\n";
                                }
                            } else if (parser.getName().equalsIgnoreCase(EMPTY)) {
                                emptyLineString += "\n\n";
                            } else if (isFormattedTextTag(parser)) {
                                // formatString keeps only the latest formatting tag, so nested
                                // formatting tags keep only the innermost one.
                                formatString = checkFormattedText(parser.getName());
                            } else if (isDescriptionTag(parser)) {
                                stAu = parser.getName();
                            } else if (isValidStartTag(parser)) {
                                stAn = parser.getName();
                            } else if (isValidStart(parser)) {
                                stUrl = parser.getName();
                                if (stUrl.equalsIgnoreCase(BINARY)) {
                                    // Only an attribute literally named id is passed as the binary
                                    // key; the others are ignored.
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        if (parser.getAttributeName(i).equals(ID)) {
                                            fb2Document.addBinaryKey(parser.getAttributeValue(i));
                                        }
                                    }
                                } else if (stUrl.equalsIgnoreCase(BODY)) {
                                    // The first attribute value, or "" when there is none, labels
                                    // the body; later sections attach to the body created here.
                                    fbBody = fb2Document.addBody(parser.getAttributeCount() > 0 ? parser.getAttributeValue(0) : "");
                                } else if (fbBody != null && stUrl.equalsIgnoreCase(SECTION)) {
                                    // A section is created only after some body exists, and it
                                    // always attaches to the latest body.
                                    fbSection = fbBody.addSection(parser.getAttributeCount() > 0 ? parser.getAttributeValue(0) : "");
                                }
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // stUrl is never reset on end tags, so text after a container closes
                            // is still routed to it until another container starts.
                            if (stUrl.equalsIgnoreCase(DESCRIPTION)) {
                                // An annotation heading wins over author or book-title context
                                // inside the description.
                                if (stAn.equalsIgnoreCase(ANNOTATION)) {
                                    fb2Document.setAnnotation(getValue(parser));
                                } else if (stAu.equalsIgnoreCase(AUTHOR)) {
                                    fb2Document.setAuthor(getValue(parser));
                                } else if (stAu.equalsIgnoreCase(BOOK_TITLE)) {
                                    fb2Document.setBookTitle(getValue(parser));
                                } else {
                                    // Any other description text that has no annotation, author or
                                    // book-title context goes here.
                                    fb2Document.addDescription(getValue(parser));
                                }
                            } else if (stUrl.equalsIgnoreCase(DOC_INFO)) {
                                fb2Document.addDocInfo(getValue(parser));
                            } else if (stUrl.equalsIgnoreCase(BINARY)) {
                                fb2Document.addBinaryData(getValue(parser));
                            } else if (fbBody != null) {
                                // When no branch below matches, getValue is not called, so pending
                                // line-break and format markup carries over to the next text that
                                // is routed.
                                if (stUrl.equalsIgnoreCase(BODY)) {
                                    if (stAn.equalsIgnoreCase(TITLE)) {
                                        fbBody.setTitle(getValue(parser));
                                    } else if (stAn.equalsIgnoreCase(EPIGRAPH)) {
                                        fbBody.setEpigraph(getValue(parser));
                                    }
                                } else if (stUrl.equalsIgnoreCase(SECTION) && fbSection != null) {
                                    if (stAn.equalsIgnoreCase(TITLE)) {
                                        fbSection.setTitle(getValue(parser));
                                    } else if (stAn.equalsIgnoreCase(EPIGRAPH)) {
                                        fbSection.setEpigraph(getValue(parser));
                                    } else if (stAn.equalsIgnoreCase(ANNOTATION)) {
                                        fbSection.setAnnotation(getValue(parser));
                                    } else {
                                        // Section text that has no heading context goes here,
                                        // together with its pending markup.
                                        fbSection.setSectionText(getValue(parser));
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Only heading and description-child context are cleared on end tags;
                            // the container context in stUrl stays.
                            if (isValidStartTag(parser)) {
                                stAn = FREAK_TAG;
                            } else if (isDescriptionTag(parser)) {
                                stAu = FREAK_TAG;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions with a null message are dropped without a record.
                    if (e.getMessage() != null) {
                        fb2Document.addParsingError(e.getMessage());
                    }
                }

                eventType = parser.next();

                // One whitespace-only text event after each step is skipped, so indentation
                // between tags does not consume pending markup.
                if (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
                    eventType = parser.next();
                }
            }

        } catch (IOException e) {
            if (e.getMessage() != null) {
                fb2Document.addParsingError(e.getMessage());
            }
        } catch (XmlPullParserException e) {
            if (e.getMessage() != null) {
                fb2Document.addParsingError(e.getMessage());
            }
        }
        return fb2Document;
    }

    /**
     * These start tags open a new line of output; only p and stanza add to the basic "\n".
     */
    private boolean isNewLine(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase(PARAGRAPH)
                || parser.getName().equalsIgnoreCase(POEM)
                || parser.getName().equalsIgnoreCase(STRANZA)
                || parser.getName().equalsIgnoreCase(SUB_TITLE)
                || parser.getName().equalsIgnoreCase(TEXT_AUTHOR)
                || parser.getName().equalsIgnoreCase(CITE)
                || parser.getName().equalsIgnoreCase(TABLE)
                || parser.getName().equalsIgnoreCase(V_TAG);
    }

    private boolean isImageTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase(IMAGE);
    }

    /**
     * These are the containers stored in stUrl; they decide which part of the document receives
     * text.
     */
    private boolean isValidStart(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase(DESCRIPTION)
                || parser.getName().equalsIgnoreCase(DOC_INFO)
                || parser.getName().equalsIgnoreCase(BODY)
                || parser.getName().equalsIgnoreCase(SECTION)
                || parser.getName().equalsIgnoreCase(BINARY);
    }

    /**
     * Heading tags stored in stAn; their end tags reset stAn.
     */
    private boolean isValidStartTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase(TITLE)
                || parser.getName().equalsIgnoreCase(EPIGRAPH)
                || parser.getName().equalsIgnoreCase(ANNOTATION);
    }

    /**
     * Description children stored in stAu; note that id is among them, as well as a binary
     * attribute name.
     */
    private boolean isDescriptionTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase(AUTHOR)
                || parser.getName().equalsIgnoreCase(BOOK_TITLE)
                || parser.getName().equalsIgnoreCase(ID)
                || parser.getName().equalsIgnoreCase(COVER_PAGE);
    }

    /**
     * Inline tags whose markup applies to the next text only; a link counts as one of them.
     */
    private boolean isFormattedTextTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase(EMPHASIS)
                || parser.getName().equalsIgnoreCase(STRONG)
                || parser.getName().equalsIgnoreCase(SUB)
                || parser.getName().equalsIgnoreCase(SUP)
                || parser.getName().equalsIgnoreCase(STRIKE)
                || isLinkTag(parser);
    }

    /**
     * Check if xml tag is link
     * @param parser
     * @return true if it is link tag
     */
    public boolean isLinkTag(XmlPullParser parser) {
        return parser.getName().equalsIgnoreCase(LINK);
    }

    private String getValue(XmlPullParser parser) {
        // Order is blank lines, then line break or indent, then formatted text. Example:
        // empty-line, p, emphasis on "two words" gives "\n\n\n" plus four &nbsp; entities plus
        // "<i>two</i> <i>words</i>".
        String str = emptyLineString +newLineString + getFormattedText(parser.getText(), formatString);
        // Clearing here makes each piece of pending markup apply to exactly one text.
        newLineString = "";
        emptyLineString = "";
        formatString = "";
        return str;
    }

    /**
     * Returns "" for names it does not know, which getFormattedText treats as no formatting.
     */
    private String checkFormattedText(String string) {
        if (string.equalsIgnoreCase(EMPHASIS)) {
            return EMPHASIS_HTML;
        } else if (string.equalsIgnoreCase(STRONG)) {
            return STRONG_HTML;
        } else if (string.equalsIgnoreCase(SUB)) {
            return SUB_HTML;
        } else if (string.equalsIgnoreCase(SUP)) {
            return SUP_HTML;
        } else if (string.equalsIgnoreCase(STRIKE)) {
            return STRIKE_HTML;
        } else if (string.equalsIgnoreCase(LINK)) {
            return LINK_HTML;
        }
        return "";
    }

    private String getFormattedText(String string, String format) {
        if (EMPHASIS_HTML.equals(format)) {
            // Every run of whitespace becomes one close-space-open sequence, so each word gets its
            // own tag pair; "a  b" becomes "<i>a</i> <i>b</i>", and leading whitespace yields an
            // empty pair first.
            return EMPHASIS_HTML + string.replaceAll("[\\s]+", "</i> <i>") + "</i>";
        } else if (STRONG_HTML.equals(format)) {
            return STRONG_HTML + string.replaceAll("[\\s]+", "</b> <b>") + "</b>";
        } else if (SUP_HTML.equals(format)) {
            return SUP_HTML + string.replaceAll("[\\s]+", "</sup> <sup>") + "</sup>";
        } else if (SUB_HTML.equals(format)) {
            return SUB_HTML + string.replaceAll("[\\s]+", "</sub> <sub>") + "</sub>";
        } else if (STRIKE_HTML.equals(format)) {
            return STRIKE_HTML + string.replaceAll("[\\s]+", "</del> <del>") + "</del>";
        } else if (LINK_HTML.equals(format)) {
            return LINK_HTML + string.replaceAll("[\\s]+", "</a> <a>") + "</a>";
        }
        // Text with no recognised format is returned unchanged.
        return string;
    }

    /**
     * Check xml data to fb2 content
     * @param data;
     * @return true if it is fb2 file.
     */
    public static boolean hasFictionBookData(String data) {
        // Null or empty data is rejected; otherwise the check is a case-sensitive substring match
        // anywhere in the text, not a parse.
        if (TextUtils.isEmpty(data)) return false;
        return data.contains(FICTION_BOOK);
    }

    /**
     * Validate xml document againt schema
     * @param filePath to xml doc
     * @param schemaPath to schema doc
     * @return true if xml validates schema
     */
    public static boolean validate(String filePath, String schemaPath) {
        // Any exception, including a missing file, malformed XML, a bad schema or a failed check,
        // ends in false.
        boolean status;
        try {
            // parse an XML document into a DOM tree
            // Namespace aware, so a schema with a target namespace matches the document's elements.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder parser = factory.newDocumentBuilder();
            // This DOM tree is what gets validated below.
            Document document = parser.parse(new File(filePath));
            //Get Document
            Source xmlFile = new StreamSource(new File(filePath));

            //Get Validation file
            String language = XMLConstants.W3C_XML_SCHEMA_NS_URI;
            // The factory is created for W3C XML Schema.
            SchemaFactory schemaFactory = SchemaFactory.newInstance(language);
            schemaFactory.isSchemaLanguageSupported(language);
            Source schemaFile = new StreamSource(new File(schemaPath));

            //Make Schema
            Schema schema = schemaFactory.newSchema(schemaFile);
            Validator validator = schema.newValidator();
            // Validation throws on the first error, so reaching the next line means the document
            // matched the schema.
            validator.validate(new DOMSource(document));
            status = true;
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

}
