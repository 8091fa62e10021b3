/*
 * Accumulates a parsed FB2 book as text: title, authors, annotation, description lines, document
 * info and errors, plus sections of paragraphs and decoded images keyed by binary id. A caller
 * fills it step by step: addSection returns the Section to fill, and addParagraph on it returns
 * the Paragraph to append into. Images take two calls: setPendingBinaryId names the next binary,
 * then storeBinary decodes Base64 text into a Bitmap under that id. getCoverImage looks up the
 * bitmap whose key equals the cover id.
 */
package app.fb2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Fb2Document {
    /**
     * Returns null for null input; otherwise BitmapFactory decodes the whole array and returns
     * null itself if the bytes are not a recognized image.
     */
    public static Bitmap decodeImage(byte[] imageData)
    {
        if(imageData == null)
            return null;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    public static Bitmap decodeBase64Image(String encoded)
    {
        // Null or empty text returns null without decoding; otherwise the decoded bytes go through
        // decodeImage.
        if(!TextUtils.isEmpty(encoded)) {
            byte[] image1 = Base64.decode(encoded, Base64.DEFAULT);
            return decodeImage(image1);
        }
        return null;
    }

    public static class Paragraph
    {
        private final String id;
        private String title;
        private String annotation;
        private String epigraph;

        public String getAnnotation() {
            return annotation;
        }
        public String getEpigraph() { return epigraph; }
        private String text;
        public String getText(){return text;}

        public String getTitle(){return title;}
        /**
         * The title holds the string "..." until setTitle replaces it; annotation and epigraph
         * start empty.
         */
        public Paragraph(String id){
            this.title = "...";
            this.annotation = "";
            this.epigraph = "";
            // The text starts as a newline and only grows by appending.
            this.text = "\n";
            this.id = id;
        }

        /**
         * Each append adds a leading space, so the annotation starts with one after the first call.
         */
        public void appendAnnotation(String annotation){
            this.annotation = this.annotation + " " + annotation;
        }
        /**
         * Each line is preceded by a newline, so appending "a" then "b" gives "\na\nb".
         */
        public void appendEpigraph(String line) {
            epigraph +=  "\n" + line;
        }
        public void appendText(String text) {
            this.text += text;
        }
        public void setTitle(String title){this.title=title;}
    }
    public String getErrorText() {
        return errorText;
    }
    public static class Section
    {
        private final List<Paragraph> paragraphs;
        private String epigraph;
        private String sectionTitle;
        private final String id;

        public String getEpigraph() { return this.epigraph;}

        public List<Paragraph> getParagraphs(){
            return this.paragraphs;
        }

        public String getTitle() {
            return sectionTitle;
        }

        /**
         * Title and epigraph start empty, so each begins with a newline once appended.
         */
        public Section(String id){
            this.sectionTitle = "";
            this.epigraph = "";
            this.paragraphs = new ArrayList<>();
            this.id = id;
        }

        /**
         * Paragraphs keep call order, and the new one is returned so the caller can fill it.
         */
        public Paragraph addParagraph(String id){
            Paragraph par = new Paragraph(id);
            this.paragraphs.add(par);
            return par;
        }

        public void appendEpigraph(String text){
            this.epigraph = this.epigraph + "\n" + text;
        }

        public void appendTitle(String text){
            sectionTitle = sectionTitle + "\n" + text;
        }
    }

    public Fb2Document() {
        this.sections = new ArrayList<>();
        this.descriptionLines = "";
        this.documentInfo = "";
        this.author = "";
        // Unlike the other text fields, the title and annotation start with a newline.
        this.title = "\n";
        this.binaries = new LinkedHashMap<>();
        this.annotation = "\n";
        this.coverId = "";
        this.pendingBinaryId = null;
        this.errorText = "";
    }

    public void storeBinary(String base64String) {
        // Without a preceding setPendingBinaryId the data is dropped. The id is cleared after
        // storing, so each binary needs its own id. If decoding fails, null is stored under the
        // id.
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
        // Removes every '#', so "#cover.jpg" becomes "cover.jpg" and getCoverImage looks up the
        // bare id. A null id throws.
        coverId = id.replace("#", "");
    }

    public void appendDescriptionLine(String line) {
        this.descriptionLines = descriptionLines + "\n" + line;
    }
    public void setDocumentInfo(String documentInfo) {
        // Replaces any earlier document info instead of appending.
        this.documentInfo = "\n" + documentInfo;
    }

    /**
     * Each error is followed by a blank line.
     */
    public void appendError(String error) { this.errorText = this.errorText + error + "\n\n"; }
    public String getAnnotation() { return this.annotation; }
    public String getAuthor() { return this.author; }
    public List<Section> getSections() { return this.sections; }
    /**
     * Null if no bitmap is stored under the cover id or its decoding failed.
     */
    public Bitmap getCoverImage() { return (Bitmap) this.binaries.get(coverId); }
    public String getTitle() {
        return this.title;
    }
    /**
     * Each part gets a leading space after the initial newline, so appending "x" gives "\n x".
     */
    public void appendAnnotation(String annotation) { this.annotation = this.annotation + " " + annotation; }
    public void appendAuthor(String author) { this.author = this.author + "\n" + author; }
    public void appendTitle(String title) { this.title = this.title + "\n" + title; }
    /**
     * Insertion-ordered map from binary id to decoded Bitmap, or to null where decoding failed.
     */
    private final LinkedHashMap binaries;
    private final List<Section> sections;
    private String descriptionLines;
    private String documentInfo;
    private String author;
    private String errorText;
    private String title;
    private String annotation;
    private String coverId;
    private String pendingBinaryId;
}
