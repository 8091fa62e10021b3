package app.fb2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Collects parsed FB2 parts as strings, and decoded images keyed by binary id.
 */
public class Fb2Document {
    public static Bitmap decodeImage(byte[] imageData)
    {
        if(imageData == null)
            return null;
        // BitmapFactory returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    public static Bitmap decodeBase64Image(String encoded)
    {
        // Null or empty input yields null; Base64.decode throws IllegalArgumentException on
        // malformed input.
        if(!TextUtils.isEmpty(encoded)) {
            byte[] image1 = Base64.decode(encoded, Base64.DEFAULT);
            return decodeImage(image1);
        }
        return null;
    }

    public static class Paragraph
    {
        private final String id;
        private String ellipsis;
        private String text;
        private String lines;

        public String getText() {
            return text;
        }
        public String getSubtitle() { return lines; }
        private String lineSeparator;
        public String getFooter(){return lineSeparator;}

        public String getTitle(){return ellipsis;}
        public Paragraph(String id){
            this.ellipsis = "...";
            this.text = "";
            this.lines = "";
            // The separator starts as a newline and only grows by appending.
            this.lineSeparator = "\n";
            this.id = id;
        }

        /**
         * Each append adds a leading space, so the text starts with one after the first call.
         */
        public void appendText(String text){
            this.text = this.text + " " + text;
        }
        public void appendLine(String varLine) {
            // Lines start with a newline after the first append.
            lines +=  "\n" + varLine;
        }
        public void appendLineSeparator(String separator) {
            this.lineSeparator += separator;
        }
        public void setEllipsis(String ellipsis){this.ellipsis=ellipsis;}
    }
    public String getErrorText() {
        return epigraph;
    }
    public static class Section
    {
        private final List<Paragraph> paragraphs;
        private String sectionAnnotation;
        private String sectionTitle;
        private final String id;

        public String getDescription() { return this.sectionAnnotation;}

        public List<Paragraph> getParagraphs(){
            return this.paragraphs;
        }

        public String getTitle() {
            return sectionTitle;
        }

        /**
         * Title and annotation start empty, so each begins with a newline once appended.
         */
        public Section(String id){
            this.sectionTitle = "";
            this.sectionAnnotation = "";
            this.paragraphs = new ArrayList<>();
            this.id = id;
        }

        public Paragraph addParagraph(String id){
            Paragraph par = new Paragraph(id);
            this.paragraphs.add(par);
            return par;
        }

        public void appendAnnotation(String text){
            this.sectionAnnotation = this.sectionAnnotation + "\n" + text;
        }

        public void appendTitle(String text){
            sectionTitle = sectionTitle + "\n" + text;
        }
    }

    public Fb2Document() {
        this.sections = new ArrayList<>();
        this.titleLines = "";
        this.bodyTitle = "";
        this.annotation = "";
        // Unlike the other text fields, the section title and body header start with a newline.
        this.sectionTitle = "\n";
        this.binaries = new LinkedHashMap<>();
        this.bodyHeader = "\n";
        this.coverId = "";
        this.pendingBinaryId = null;
        this.epigraph = "";
    }

    /**
     * Stores only after setPendingBinaryId and then clears it, so a second binary without a new id
     * is dropped. A repeated id overwrites, and an undecodable image is stored as null.
     */
    public void storeBinary(String base64String) {
        if(pendingBinaryId != null) {
            binaries.put(pendingBinaryId, decodeBase64Image(base64String));
            pendingBinaryId = null;
        }
    }
    public void setPendingBinaryId(String id) {
        pendingBinaryId = id;
    }
    public Section addSection(String id) {
        Section section = new Section(id);
        sections.add(section);
        return section;
    }
    // the cover reference is stored without its leading '#'
    public void setCoverId(String id) {
        // replace removes every '#', not only a leading one; a null id throws.
        coverId = id.replace("#", "");
    }

    public void appendTitleLine(String header) {
        this.titleLines = titleLines + "\n" + header;
    }
    public void setBodyTitle(String bodyTitle) {
        // Replaces any earlier body title instead of appending.
        this.bodyTitle = "\n" + bodyTitle;
    }

    /**
     * Each epigraph is followed by a blank line.
     */
    public void appendEpigraph(String epigraph) { this.epigraph = this.epigraph + epigraph + "\n\n"; }
    public String getAnnotation() { return this.bodyHeader; }
    public String getAuthor() { return this.annotation; }
    public List<Section> getSections() { return this.sections; }
    /**
     * Null when no binary was stored under the cover id or its image failed to decode.
     */
    public Bitmap getCoverImage() { return (Bitmap) this.binaries.get(coverId); }
    public String getTitle() {
        return this.sectionTitle;
    }
    public void appendBodyHeader(String title) { this.bodyHeader = this.bodyHeader + " " + title; }
    public void appendAnnotation (String annotation_) { this.annotation = this.annotation + "\n" + annotation_; }
    public void appendSectionTitle(String title) { this.sectionTitle = this.sectionTitle + "\n" + title; }
    private final LinkedHashMap binaries;
    private final List<Section> sections;
    private String titleLines;
    private String bodyTitle;
    private String annotation;
    private String epigraph;
    private String sectionTitle;
    private String bodyHeader;
    private String coverId;
    private String pendingBinaryId;
}
