/*
 * Checks PointInfo.parse on JSON replies. Fields come from the result object, the limit date is
 * reformatted, null values turn into defaults, and a reply without result keeps the earlier
 * values.
 */
package app.model;

import static org.junit.Assert.assertEquals;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointInfoTest {

    /**
     * The org.json parser accepts the single quotes; member_text splits on commas into three
     * parts.
     */
    private static final String FULL = "{'code':'200','result':{'current_point':'120','limit_date':'2025-3-5','expire_point':'20',"
            + "'class_id':null,'first_mobile_number':'090','member_text':'Gold,Tokyo,2025'}}";

    @Test public void parseReadsResultAndFormatsLimitDate() throws Exception {
        PointInfo p = new PointInfo();
        p.parse(new JSONObject(FULL));
        assertEquals("200", p.resultCode);
        assertEquals("120", p.getCurrentPoint());
        // '2025-3-5' gets a two-digit month and day in the year, month, day format.
        assertEquals("2025年03月05日", p.getLimitDate());
        assertEquals("20", p.expirePoint);
        assertEquals("0", p.getClassId());
        assertEquals("090", p.getFirstMobileNumber());
        assertEquals("Gold", p.getMemberPart1());
        assertEquals("Tokyo", p.getMemberPart2());
        assertEquals("2025", p.getMemberPart3());
    }

    @Test public void nullLimitDateAndMemberTextClearEarlierValues() throws Exception {
        PointInfo p = new PointInfo();
        p.parse(new JSONObject(FULL));
        p.parse(new JSONObject("{'code':'200','result':{'current_point':'5','limit_date':null,'expire_point':'0',"
                + "'class_id':'2','first_mobile_number':'','member_text':null}}"));
        // A null limit_date gives empty text rather than the earlier date, and a null member_text
        // empties the parts.
        assertEquals("", p.getLimitDate());
        assertEquals("2", p.getClassId());
        assertEquals("", p.getMemberPart1());
        assertEquals("", p.getMemberPart3());
    }

    @Test public void parseWithoutResultKeepsCodeAndDoesNotThrow() throws Exception {
        PointInfo p = new PointInfo();
        p.parse(new JSONObject(FULL));
        p.parse(new JSONObject("{'code':'500'}"));
        assertEquals("500", p.resultCode);
        // Without a result object only the code changes; the current point stays 120 from the
        // first parse.
        assertEquals("120", p.getCurrentPoint());
    }
}
