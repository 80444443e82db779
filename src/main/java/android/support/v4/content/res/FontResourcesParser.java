/*
 * Reads a font-family XML resource into one of two shapes: a provider family describing a
 * downloadable font request, or a file family listing local font files. parse moves to the first
 * start tag and hands off to readFontFamily, which requires a font-family element and calls
 * readFamily. readFamily returns a provider entry when the authority, package and query attributes
 * are all present; otherwise it collects each font child through readFont. skip consumes a whole
 * element subtree, and getCertificates turns a certificate array resource into Base64-decoded byte
 * arrays for the FontRequest.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.compat.R;
import android.support.v4.provider.FontRequest;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourcesParser {
    /**
     * Common return type of parse, implemented by the provider and file family entries.
     */
    public interface FamilyResourceEntry {}

    /**
     * One font child of a file family; fileName is the string form of the font attribute, and
     * resourceId is 0 when that attribute is not a resource reference.
     */
    public static final class FontFileEntry {
        private boolean italic;
        private final String fileName;
        private int resourceId;
        private int weight;

        public FontFileEntry(String fileName, int weight, boolean italic, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }

        public int getResourceId() {
            return this.resourceId;
        }
    }

    /**
     * Provider family built from the font-family attributes; fetchStrategy and timeout default to
     * 1 and 500 when they are absent.
     */
    public static final class ProviderFamilyEntry implements FamilyResourceEntry {
        private final FontRequest request;
        private final int fetchStrategy;
        private final int timeout;

        public ProviderFamilyEntry(FontRequest request, int fetchStrategy, int timeout) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
        }

        public FontRequest getRequest() {
            return this.request;
        }

        public int getFetchStrategy() {
            return this.fetchStrategy;
        }

        public int getTimeout() {
            return this.timeout;
        }
    }

    /**
     * File-based family whose array keeps the font children in document order; readFamily never
     * builds one with an empty array.
     */
    public static final class FileFamilyEntry implements FamilyResourceEntry {
        private final FontFileEntry[] fontFiles;

        public FileFamilyEntry(FontFileEntry[] entries) {
            this.fontFiles = entries;
        }

        public FontFileEntry[] getFontFiles() {
            return this.fontFiles;
        }
    }

    /**
     * Loops over events until the first start tag or the end of the document, so a document with
     * no elements throws XmlPullParserException; the result is null when the family has neither
     * provider attributes nor font children.
     */
    public static FamilyResourceEntry parse(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        int type;
        do {
            type = parser.next();
            if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                break;
            }
        } while (type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return readFontFamily(parser, resources);
    }

    /**
     * Returns an empty list when the id is 0 or the array has no items. The array takes one of two
     * shapes: if its first item references another array, each item is a string-array of
     * certificates and becomes its own inner list (two references give two lists); otherwise the
     * array itself is one string-array and gives a single inner list.
     */
    public static List<List<byte[]>> getCertificates(Resources resources, int certificatesId) {
        List<List<byte[]>> certs = null;
        if (certificatesId != 0) {
            TypedArray typedArray = resources.obtainTypedArray(certificatesId);
            if (typedArray.length() > 0) {
                certs = new ArrayList<>();
                // An array of array resources holds several certificate sets
                boolean isArray = typedArray.getResourceId(0, 0) != 0;
                if (isArray) {
                    for (int i = 0; i < typedArray.length(); i++) {
                        int certId = typedArray.getResourceId(i, 0);
                        String[] array = resources.getStringArray(certId);
                        certs.add(decodeCertificates(array));
                    }
                } else {
                    String[] array = resources.getStringArray(certificatesId);
                    certs.add(decodeCertificates(array));
                }
            }
            // Released only after every getResourceId call on it has finished.
            typedArray.recycle();
        }
        return certs == null ? Collections.emptyList() : certs;
    }

    /**
     * Decodes each string with Base64.DEFAULT and keeps the array order; malformed Base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    private static List<byte[]> decodeCertificates(String[] array) {
        List<byte[]> result = new ArrayList<>();
        for (String str : array) {
            byte[] decodedCert = Base64.decode(str, Base64.DEFAULT);
            result.add(decodedCert);
        }
        return result;
    }

    /**
     * Called with the parser on a start tag; depth counts open elements and the loop ends on the
     * matching end tag, e.g. for <a><b/></a> from a: b start gives 2, b end gives 1, a end gives
     * 0.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    private static FamilyResourceEntry readFontFamily(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the current event is a start tag named font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return readFamily(parser, resources);
        }
        skip(parser);
        return null;
    }

    private static FamilyResourceEntry readFamily(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        // The attribute set reads from the parser's current tag, so the attributes must be
        // obtained before the parser advances to the children.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray array = resources.obtainAttributes(attrs, R.styleable.FontFamily);
        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        int fetchStrategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int fetchTimeout = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        // All values have been copied out, so the typed array can be released before the children
        // are walked.
        array.recycle();
        // All three strings must be set for a provider family; with any one missing, the element
        // is parsed as a file family.
        if (authority != null && providerPackage != null && query != null) {
            // A provider family ignores its children and consumes events up to its own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                skip(parser);
            }
            List<List<byte[]>> certs = getCertificates(resources, certsId);
            return new ProviderFamilyEntry(new FontRequest(authority, providerPackage, query, certs), fetchStrategy, fetchTimeout);
        }
        List<FontFileEntry> fonts = new ArrayList<>();
        // Stops at the font-family end tag. readFont consumes each font's end tag, so the loop
        // resumes at the next sibling, and other elements are skipped whole.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("font")) {
                    fonts.add(readFont(parser, resources));
                    continue;
                }
                skip(parser);
            }
        }
        // A family with no font children yields null rather than an empty entry.
        if (fonts.isEmpty()) {
            return null;
        }
        return new FileFamilyEntry(fonts.toArray(new FontFileEntry[fonts.size()]));
    }

    private static FontFileEntry readFont(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        boolean isItalic;
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray array = resources.obtainAttributes(attrs, R.styleable.FontFamilyFont);
        // The app-namespace attribute wins over the android: one; weight defaults to 400.
        int weightAttr = array.hasValue(R.styleable.FontFamilyFont_fontWeight) ? R.styleable.FontFamilyFont_fontWeight : R.styleable.FontFamilyFont_android_fontWeight;
        int weight = array.getInt(weightAttr, 400);
        int styleAttr = array.hasValue(R.styleable.FontFamilyFont_fontStyle) ? R.styleable.FontFamilyFont_fontStyle : R.styleable.FontFamilyFont_android_fontStyle;
        // A style value of 1 is treated as italic; a missing style defaults to 0, which is not
        // italic.
        if (1 == array.getInt(styleAttr, 0)) {
            isItalic = true;
        } else {
            isItalic = false;
        }
        int fontAttr = array.hasValue(R.styleable.FontFamilyFont_font) ? R.styleable.FontFamilyFont_font : R.styleable.FontFamilyFont_android_font;
        // The same attribute gives both the resource id, which is 0 if it is not a reference, and
        // its string path.
        int resourceId = array.getResourceId(fontAttr, 0);
        String filePath = array.getString(fontAttr);
        array.recycle();
        // Consumes everything up to this font's end tag, so the caller continues after it.
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }
        return new FontFileEntry(filePath, weight, isItalic, resourceId);
    }
}
