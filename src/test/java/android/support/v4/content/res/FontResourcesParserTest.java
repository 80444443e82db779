/*
 * Checks, under Robolectric with the app's resources, how FontResourcesParser reads font XML and
 * certificate arrays. A provider family yields a FontRequest plus a fetch strategy and a timeout.
 * A file family yields one FontFileEntry per font. A document with no family yields null, and
 * input with no start tag throws. ONE and TWO are the certificate sets the array resources are
 * expected to hold, and assertCertificates compares them.
 */
package android.support.v4.content.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v4.content.res.FontResourcesParser.FileFamilyEntry;
import android.support.v4.content.res.FontResourcesParser.FontFileEntry;
import android.support.v4.content.res.FontResourcesParser.ProviderFamilyEntry;
import android.support.v4.provider.FontRequest;
import android.util.Xml;

import com.tousifosman.zipandshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontResourcesParserTest {
    /**
     * Taken from the Robolectric application, so the R.array and R.xml ids resolve against the
     * app's own resource tables.
     */
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    /**
     * Expected certificate sets: ONE holds a single three-byte certificate, and TWO holds two
     * certificates of two bytes and one byte.
     */
    private static final byte[][] ONE = {{1, 2, 3}};
    private static final byte[][] TWO = {{4, 5}, {6}};

    /**
     * Compares set by set: the counts must match first, then each inner list becomes a byte[][]
     * checked element by element, so the order within and across sets matters.
     */
    private static void assertCertificates(byte[][][] expected, List<List<byte[]>> certificates) {
        assertEquals(expected.length, certificates.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], certificates.get(i).toArray(new byte[0][]));
        }
    }

    @Test
    public void certificatesComeFromOneArrayOrAnArrayOfArrays() {
        // Id 0 names no resource, and the parser is expected to give an empty list rather than
        // throw.
        assertTrue(FontResourcesParser.getCertificates(resources, 0).isEmpty());
        // A flat array counts as one set, while an array whose items are arrays gives one set per
        // item, here ONE then TWO.
        assertCertificates(new byte[][][]{ONE}, FontResourcesParser.getCertificates(resources, R.array.font_certs_one));
        assertCertificates(new byte[][][]{ONE, TWO}, FontResourcesParser.getCertificates(resources, R.array.font_certs_sets));
    }

    @Test
    public void providerFamilyGivesItsRequestWithDefaults() throws Exception {
        ProviderFamilyEntry entry = (ProviderFamilyEntry) FontResourcesParser.parse(
                resources.getXml(R.xml.font_provider), resources);
        FontRequest request = entry.getRequest();
        assertEquals("com.example.fonts", request.getProviderAuthority());
        assertEquals("com.example.fonts.provider", request.getProviderPackage());
        assertEquals("name=Sans", request.getQuery());
        assertCertificates(new byte[][][]{ONE, TWO}, request.getCertificates());
        assertEquals(1, entry.getFetchStrategy());
        assertEquals(2000, entry.getTimeout());
    }

    @Test
    public void fileFamilyGivesEachFontAndAppAttributesWin() throws Exception {
        FontFileEntry[] fonts = ((FileFamilyEntry) FontResourcesParser.parse(
                resources.getXml(R.xml.font_files), resources)).getFontFiles();
        // Entries keep the order of the XML; the third font has no font resource, which reads back
        // as id 0.
        assertEquals(3, fonts.length);
        assertFont(700, true, R.drawable.close, fonts[0]);
        assertFont(300, false, R.drawable.checkmark_round, fonts[1]);
        assertFont(400, false, 0, fonts[2]);
        // R.xml.font_none gives no family, so parse returns null instead of an entry.
        assertNull(FontResourcesParser.parse(resources.getXml(R.xml.font_none), resources));
    }

    private static void assertFont(int weight, boolean italic, int resourceId, FontFileEntry font) {
        assertEquals(weight, font.getWeight());
        assertEquals(italic, font.isItalic());
        assertEquals(resourceId, font.getResourceId());
    }

    /**
     * An empty reader reaches END_DOCUMENT before any START_TAG, which parse is expected to report
     * as XmlPullParserException.
     */
    @Test(expected = XmlPullParserException.class)
    public void xmlWithNoStartTagThrows() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(""));
        FontResourcesParser.parse(parser, resources);
    }
}
