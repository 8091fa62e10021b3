/*
 * Holds the parsed parts of an FB2 book: metadata strings, an ordered list of bodies with their
 * sections, and embedded images decoded into bitmaps. Most setters append to the stored text with
 * a newline or space separator, so repeated calls accumulate instead of replacing. Images are
 * stored in two steps: addBinaryKey remembers an id, and the next addBinaryData decodes Base64
 * text and stores the bitmap under that id. getCoverBitmap looks up the bitmap whose id matches
 * the cover reference.
 */
package com.minolor.xmleditor.viewpager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Fb2Document {

    private final List<FBBody> bodies = new ArrayList<>();
    /**
     * Map from binary id to decoded bitmap, kept in insertion order; a value is null when the data
     * was empty or could not be decoded.
     */
    private final LinkedHashMap<String, Bitmap> binaries = new LinkedHashMap<>();
    /*
    * <description>
        <title-info>
          ...текст, содержатель тегов[3 .. n] ...
        </title-info>
      </description>
    * */
    private String description = "";

    private String docInfo = "";

    private String author = "";
    /**
     * Starts with a newline, so after setBookTitle("A") the title is "\n\nA".
     */
    private String bookTitle = "\n";
    private String annotation = "\n";
    // <coverpage><image xlink:href="#f0.jpg"/></coverpage>
    private String coverName = "";
    /**
     * Id waiting for its data; null means nothing is pending, and addBinaryData then ignores the
     * data it receives.
     */
    private String binaryKey = null;
    private String error = "";

    public void addParsingError(String error) {
        // Each message is followed by a blank line so that messages stay apart; an empty string
        // means no errors were recorded.
        this.error += error + "\n\n";
    }

    public String getParsingError() {
        return this.error;
    }

    public FBBody addBody(String charSequence) {
        FBBody body = new FBBody(charSequence);
        bodies.add(body);
        return body;
    }

    public List<FBBody> getBodies() {
        return bodies;
    }

    public void addDescription(String charSequence) {
        description += "\n" + charSequence;
    }
    public String getDescription() {
        return description;
    }

    public String getDocInfo() {
        return docInfo;
    }

    public void setAnnotation(String annotation) {
        this.annotation += " " + annotation;
    }
    public String getAnnotation() {return annotation;}

    public void setAuthor(String author) {
        this.author += "\n" + author;
    }
    public String getAuthor() {return this.author;}


    public void setBookTitle(String title) {
        this.bookTitle += "\n" + title;
    }
    public String getTitle() { return bookTitle;}

    public void addDocInfo(String charSequence) {
        // Replaces any earlier value, so only the text from the last call is kept.
        this.docInfo = "\n" + charSequence;
    }

    public void addCoverName(String coverName) {
        // Removes every '#', so "#f0.jpg" becomes "f0.jpg", the form used as a key in binaries.
        this.coverName = coverName.replace("#","");
    }

    public void addBinaryKey(String binaryKey) {
        this.binaryKey = binaryKey;
    }

    public void addBinaryData(String binaryData) {
        // The key is cleared after one use, so each addBinaryKey pairs with exactly one following
        // addBinaryData.
        if (binaryKey != null) {
            binaries.put(binaryKey, getBinaryBitmapFromString(binaryData));
            binaryKey = null;
        }
    }

    public Bitmap getCoverBitmap() {
        // Null when no cover was named or no binary was stored under that name.
        return binaries.get(coverName);
    }

    public static Bitmap getBinaryBitmapFromString(String str) {
        Bitmap bitmap = null;
        // Null or empty input skips decoding and yields a null bitmap.
        if (!TextUtils.isEmpty(str)) {
            bitmap = convertByteArrayToBitmap(Base64.decode(str, Base64.DEFAULT));
        }
        return bitmap;
    }

    public static Bitmap convertByteArrayToBitmap(byte[] imageInByteArray) {
        Bitmap bitmap;
        if (imageInByteArray == null) {
            return null;
        }
        // BitmapFactory returns null when the bytes are not a decodable image.
        bitmap = BitmapFactory.decodeByteArray(imageInByteArray, 0, imageInByteArray.length);
        return bitmap;
    }

    /**
     * A named body whose title and epigraph accumulate, with sections kept in the order addSection
     * creates them.
     */
    public static class FBBody {
        private final String name;
        private String title = "";
        private String epigraph = "";
        private final List<FBSection> sections = new ArrayList<>();

        public FBBody(String name) {
            this.name = name;
        }

        public void setEpigraph(String charSequence) {
            epigraph += "\n" + charSequence;
        }
        public String getEpigraph() {return epigraph;}

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public List<FBSection> getSections() {
            return sections;
        }

        public void setTitle(String charSequence) {
            // Title starts empty, so the first setTitle("X") gives "\nX".
            title += "\n" + charSequence;
        }

        public FBSection addSection(String id) {
            FBSection fbSection = new FBSection(id);
            sections.add(fbSection);
            return fbSection;
        }
    }

    /**
     * One section: its id, a title that is replaced, and annotation, epigraph and body text that
     * accumulate.
     */
    public static class FBSection {
        private final String id;
        /**
         * Placeholder shown until setTitle replaces it.
         */
        private String title = "...";
        private String annotation = "";
        private String epigraph = "";
        /**
         * Starts with a newline; setSectionText appends raw text with no separator.
         */
        private String allText = "\n";

        public FBSection(String id) {
            this.id = id;
        }
        public String getAnnotation() {
            return annotation;
        }
        public String getEpigraph() {
            return epigraph;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public void setSectionText(String text){
            allText += text;
        }

        public String getSectionText(){
            return allText;
        }

        public void setAnnotation(String annotation) {
            this.annotation += " " + annotation;
        }

        public void setEpigraph(String epigraph) {
            this.epigraph += "\n" + epigraph;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
