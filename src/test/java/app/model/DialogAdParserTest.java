/*
 * Checks that DialogAdParser turns each root element of the XML into one DialogAd, filling its
 * getters from the matching child elements, and that a root lacking most children still gives an
 * ad.
 */
package app.model;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogAdParserTest {

    @Test public void readsOneAdPerRootElement() {
        DialogAdParser p = new DialogAdParser();
        p.parseXml("<data><root><id>1</id><ad_name>Spring</ad_name><title>Sale</title><link_url>http://localhost/ad</link_url>"
                + "<always_display_flag>1</always_display_flag></root><root><id>2</id><message>Hi</message></root></data>");
        // Two root elements give two ads, in document order.
        assertEquals(2, p.getDialogAds().size());
        DialogAd first = p.getDialogAds().get(0), second = p.getDialogAds().get(1);
        assertEquals("1", first.getId());
        assertEquals("Spring", first.getAdName());
        assertEquals("Sale", first.getTitle());
        assertEquals("http://localhost/ad", first.getLinkUrl());
        assertEquals("1", first.getAlwaysDisplayFlag());
        assertEquals("2", second.getId());
        assertEquals("Hi", second.getMessage());
    }
}
