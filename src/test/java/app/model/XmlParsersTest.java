/*
 * Checks BaseXmlHandler's events through a subclass that logs them, then the app's XML parsers,
 * each fed a small XML text and read back through its getters. Several tests cover how a parser
 * reacts to a bad value. A non-numeric id or result stops the parse and keeps what was read.
 * Invalid extension JSON or a non-numeric theme id is skipped, and the parse goes on.
 */
package app.model;

import static org.junit.Assert.*;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xmlparser.BaseXmlHandler;

@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

    /** Records the events BaseXmlHandler reports. */
    static class EventLog extends BaseXmlHandler {
        final StringBuilder log = new StringBuilder();
        @Override protected void onStartElement(String name) { log.append('<').append(name).append(' '); }
        @Override protected void onValue(String parent, String key, String value) { log.append(parent).append('/').append(key).append('=').append(value).append(' '); }
        @Override protected void onEndElement(String name) { log.append('/').append(name).append(' '); }
    }

    @Test public void baseReportsStartsLeafValuesUnderTheirParentAndOnlyContainerEnds() {
        EventLog h = new EventLog();
        // The padded text of a is trimmed to 1 and the entity decodes to &. The empty d reports an
        // empty value under b. The leaves a, c and d log no end.
        h.parseXml("<r><a> 1 </a><b><c>x &amp; y</c><d/></b></r>");
        assertEquals("<r <a r/a=1 <b <c b/c=x & y <d b/d= /b /r ", h.log.toString());
    }

    @Test public void baseSwallowsMalformedXmlAndKeepsWhatWasRead() {
        EventLog h = new EventLog();
        // b is never closed, so the SAX parser fails at </r>; the exception is swallowed, and
        // neither /b nor /r is logged.
        h.parseXml("<r><a>1</a><b></r>");
        assertEquals("<r <a r/a=1 <b ", h.log.toString());
    }

    @Test public void shopCategoryParserReadsShopsAndPrefixesBareImageLinks() {
        ShopCategoryParser p = new ShopCategoryParser();
        p.parseXml("<root><shop><id>3</id><shop_name>Soba</shop_name><category_id>5</category_id><latitude>35.5</latitude>"
                + "<top_image_link>img.example/a.png</top_image_link><first_shop_flag>1</first_shop_flag>"
                + "<shop_extension>{\"k\":\"v\"}</shop_extension></shop>"
                + "<shop><id>7</id><top_image_link>http://img.example/b.png</top_image_link><first_shop_flag>true</first_shop_flag></shop></root>");
        ShopCategoryParser a = p.getShops().get(0), b = p.getShops().get(1);
        assertEquals(2, p.getShops().size());
        assertEquals(3, a.getId());
        assertEquals("Soba", a.getName());
        assertEquals(5, a.getCategoryId());
        assertEquals(35.5f, a.getLatitude(), 0f);
        assertEquals("https://img.example/a.png", a.getTopImageLink());
        assertEquals("http://img.example/b.png", b.getTopImageLink());
        // The flag 1 reads as true, while the text true reads as false.
        assertTrue(a.isFirstShop());
        assertFalse(b.isFirstShop());
        // The shop_extension JSON is looked up by shop id and key.
        assertEquals("v", p.getExtensionValue(3, "k"));
    }

    @Test public void shopCategoryParserSortsByDistanceThenHigherIdFirst() {
        ShopCategoryParser p = new ShopCategoryParser();
        p.parseXml("<root><shop><id>3</id></shop><shop><id>7</id></shop><shop><id>9</id></shop></root>");
        // Shops 3 and 9 tie at 0.5, and the higher id, 9, comes first; 7 at 2.0 is last.
        double[] distances = {0.5, 2.0, 0.5};
        for (int i = 0; i < 3; i++) p.getShops().get(i).setDistance(distances[i]);
        p.sortByDistance();
        List<Integer> ids = new ArrayList<>();
        for (ShopCategoryParser s : p.getShops()) ids.add(s.getId());
        assertEquals(List.of(9, 3, 7), ids);
    }

    @Test public void shopCategoryParserSkipsInvalidExtensionJsonAndGoesOn() {
        ShopCategoryParser p = new ShopCategoryParser();
        p.parseXml("<root><shop><id>1</id><shop_extension>{oops</shop_extension><shop_tel>03-1234</shop_tel></shop></root>");
        // The bad extension JSON leaves the extension null, and the later shop_tel is still read.
        assertNull(p.getShops().get(0).getExtension());
        assertEquals("03-1234", p.getShops().get(0).getTel());
    }

    @Test public void shopInfoParserReadsShopsAndCopiesTheLastAfterReversing() {
        ShopInfoParser p = new ShopInfoParser();
        p.parseXml("<root><shops><id>1</id><shop_name>Soba</shop_name><image_id>i1</image_id><top_image_link>img/a.png</top_image_link>"
                + "<category_id>c5</category_id></shops><shops><id>2</id><shop_name>Udon</shop_name></shops></root>");
        // category_id is kept as the text c5 here.
        assertEquals("c5", p.getShops().get(0).getCategoryId());
        // After reversing, shop 2 is first and shop 1 is last; copyLastShop copies that last
        // shop's fields onto the parser itself.
        p.reverseShops();
        assertEquals(2, p.getShops().get(0).getId());
        p.copyLastShop();
        assertEquals(1, p.getId());
        assertEquals("Soba", p.getName());
        assertEquals("i1", p.getImageId());
        assertEquals("img/a.png", p.getTopImageLink());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void shopInfoParserCopyLastShopThrowsWhenNoShopsElementWasParsed() {
        // Only shops elements make records, so a shop element leaves the list empty and copying
        // the last one throws.
        ShopInfoParser p = new ShopInfoParser();
        p.parseXml("<root><shop><id>1</id></shop></root>");
        p.copyLastShop();
    }

    @Test public void shopCategoryListReadsOneRowPerCategory() {
        ShopCategoryList l = new ShopCategoryList();
        // The name inside the other element is not read as a category.
        l.parseXml("<root><shop_categories><id>4</id><name>Soba</name></shop_categories>"
                + "<shop_categories><id>6</id><name>Udon</name></shop_categories><other><name>x</name></other></root>");
        assertEquals(2, l.getCategories().size());
        assertEquals(6, l.getCategories().get(1).getId());
        assertEquals("Udon", l.getCategories().get(1).getName());
    }

    @Test public void shopCategoryListStopsAtNonNumericId() {
        ShopCategoryList l = new ShopCategoryList();
        // The parse stops at the non-numeric id. The first category is kept without its name, and
        // the empty second one is never added.
        l.parseXml("<root><shop_categories><id>x</id><name>Soba</name></shop_categories><shop_categories/></root>");
        assertEquals(1, l.getCategories().size());
        assertEquals("", l.getCategories().get(0).getName());
    }

    @Test public void shopAppListReadsRowsAndPaginator() {
        ShopAppList a = new ShopAppList();
        a.parseXml("<root><list><id>11</id><app_name>Soba</app_name><icon_files_id>5</icon_files_id><distance>1.2km</distance></list>"
                + "<list><id>12</id></list><paginator><current>2</current><next>3</next></paginator></root>");
        assertEquals(2, a.getList().size());
        ShopAppList row = a.getList().get(0);
        assertEquals(11, row.getAppId());
        assertEquals("Soba", row.getAppName());
        assertEquals(5, row.getIconFilesId());
        assertEquals("1.2km", row.getDistance());
        assertEquals(12, a.getList().get(1).getAppId());
        assertEquals(2, a.getCurrentPage());
        assertEquals(3, a.getNextPage());
    }

    @Test public void shopAppListStopsAtNonNumericId() {
        ShopAppList a = new ShopAppList();
        // Stopping at the bad id leaves the row's name empty and the paginator unread, so the
        // current page stays 0.
        a.parseXml("<root><list><id>x</id><app_name>Soba</app_name></list><paginator><current>2</current></paginator></root>");
        assertEquals("", a.getList().get(0).getAppName());
        assertEquals(0, a.getCurrentPage());
    }

    @Test public void themeDataLooksUpNamesByIdLastDuplicateWinning() {
        ThemeData t = new ThemeData();
        // Id 2 appears twice and the later name, Navy, wins. An unknown id gives empty text, and
        // buttons have their own lookup.
        t.parseXml("<root><themes><id>1</id><name>Red</name></themes><themes><id>2</id><name>Blue</name></themes>"
                + "<themes><id>2</id><name>Navy</name></themes><buttons><id>1</id><name>Menu</name></buttons></root>");
        assertEquals("Red", t.getThemeNameById("1"));
        assertEquals("Navy", t.getThemeNameById("2"));
        assertEquals("", t.getThemeNameById("3"));
        assertEquals("Menu", t.getButtonNameById("1"));
    }

    @Test public void themeDataKeepsIdZeroForNonNumericIdAndGoesOn() {
        ThemeData t = new ThemeData();
        // A non-numeric theme id is kept as 0, and the parse goes on to the next theme.
        t.parseXml("<root><themes><id>x</id><name>Red</name></themes><themes><id>2</id><name>Blue</name></themes></root>");
        assertEquals("Red", t.getThemeNameById("0"));
        assertEquals("Blue", t.getThemeNameById("2"));
    }

    @Test public void settingResponsePadsUsersIdAndStoresCompleteRecords() {
        SettingResponse s = new SettingResponse();
        // A users_id shorter than 7 digits is left-padded with zeros (42 becomes 0000042), and 8
        // digits stay as they are. Only record 10 has both name and value, so only it enters the
        // nested values; the last id is still 11.
        s.load("<data><root><id>10</id><users_id>42</users_id><name>push</name><value>on</value><result>1</result></root>"
                + "<root><id>11</id><users_id>12345678</users_id><name>mail</name></root></data>", false);
        assertEquals("ok", s.getResult());
        assertFalse(s.hasError());
        assertEquals(List.of("0000042", "12345678"), s.getValueList());
        assertEquals(Map.of("10", Map.of("push", "on")), s.getNestedValues());
        assertEquals("11", s.getLastId());
    }

    /**
     * Builds a setting record whose created time varies; modified is the same for every record.
     */
    private static String record(String id, String created) {
        return "<root><id>" + id + "</id><name>n</name><value>v</value><created>2024-01-02 " + created
                + "</created><modified>2024-01-02 10:00:00</modified></root>";
    }

    @Config(qualifiers = "ja")
    @Test public void settingResponseMergeKeepsNewestRecordWithin30Seconds() {
        SettingResponse s = new SettingResponse();
        // Records 1 and 3 share their created and modified times; 2 is 20 s after 1, and 4 is 60 s
        // after 1.
        s.load("<data>" + record("1", "10:00:00") + record("2", "10:00:20") + record("3", "10:00:00")
                + record("4", "10:01:00") + "</data>", true);
        // 2 is newer within 30 s of 1: clears; 3 has 1's dates: skipped; 4 is 60 s away: added
        assertEquals(Set.of("2", "4"), s.getNestedValues().keySet());
    }

    @Test public void settingResponseReportsErrorElement() {
        SettingResponse s = new SettingResponse();
        // An error element makes hasError true and puts its text in the result in place of ok.
        s.load("<root><result>1</result><error>invalid token</error></root>", false);
        assertTrue(s.hasError());
        assertEquals("invalid token", s.getResult());
    }

    @Test public void resultHandlerReadsRootOneTimeTokenOnly() {
        ResultHandler r = new ResultHandler();
        // Only the onetimetoken directly under root counts; the one inside user is ignored.
        r.parseXml("<root><result>1</result><onetimetoken>abc</onetimetoken><user><onetimetoken>no</onetimetoken></user></root>");
        assertEquals("abc", r.getOneTimeToken());
    }

    @Test public void resultHandlerStopsAtNonNumericResult() {
        ResultHandler r = new ResultHandler();
        // A non-numeric result stops the parse before the token, leaving it empty.
        r.parseXml("<root><result>NG</result><onetimetoken>abc</onetimetoken></root>");
        assertEquals("", r.getOneTimeToken());
    }
}
