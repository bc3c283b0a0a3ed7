/*
 * Holds one point-balance response decoded from JSON by parse, and exposes its fields as strings
 * through getters, some of them under a second name for the point detail screen. parse reads the
 * top-level code and a nested result object. It reformats the expiry date into separate year,
 * month and day strings plus a 年月日 display form, defaults a null class to "0", and splits the
 * member text into up to three parts. Every field starts as an empty string, so a getter returns
 * "" for anything not yet parsed.
 */
package app.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import jp.gartador.sobaman.common.method.BitmapScaler;

public class PointInfo {
	public String resultCode = "";
	public  String currentPoint = "";
	public  String limitDate = "";
	public  String expirePoint = "";

    public String limitYear = "";
    public String limitMonth = "";
    public String limitDay = "";

	public String classId = "";
	public String extraText = "";

	public  String firstMobileNumber = "";

	public String memberText = "";
	public String memberPart1 = "";
	public String memberPart2 = "";
	public String memberPart3 = "";

	public PointInfo() {

	}

	/**
	 * Keys are read in order with getString, so the first missing key throws JSONException, which
	 * is only printed. Fields set before that key keep their new values, and the rest keep
	 * whatever they held before.
	 */
	public void parse(JSONObject jsonObject) {
        try {
            resultCode = jsonObject.getString("code");
            JSONObject resultJson = jsonObject.getJSONObject("result");
            currentPoint = resultJson.getString("current_point");

            if (!resultJson.isNull("limit_date")) {
                limitDate = resultJson.getString("limit_date");
                Date d = BitmapScaler.parseDate(limitDate, "yyyy-MM-dd");

                // Formatting and then splitting on "/" yields year, month, day and hour pieces,
                // zero-padded to four, two, two and two digits; the hour piece is not used.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH");

                String[] parsedDate = dateFormat.format(d).split("/");
                limitYear = parsedDate[0];
                limitMonth = parsedDate[1];
                limitDay = parsedDate[2];

                // limitDate is overwritten with the display form, so after parse it no longer
                // holds the raw yyyy-MM-dd text.
                limitDate = limitYear + "年" + limitMonth + "月" + limitDay + "日";
            } else {
                limitDate = "";
            }

            expirePoint = resultJson.getString("expire_point");

            classId = resultJson.isNull("class_id") ? "0" : resultJson.getString("class_id");

            firstMobileNumber = resultJson.getString("first_mobile_number");
            memberText = resultJson.getString("member_text");
            // The literal text "null" is treated the same as an empty member text.
            if (memberText != null && !memberText.equals("") && !memberText.equals("null")) {
                // member_text is comma-separated; up to three parts are kept
                String[] tempText = memberText.split(",");
                // Every pass makes the same assignments, so the loop acts as a single pass
                // whatever the part count.
                for (int j = 0; j < tempText.length; j++) {
                    if (tempText.length == 1) {
                        memberPart1 = tempText[0];
                    } else if (tempText.length == 2) {
                        memberPart1 = tempText[0];
                        memberPart2 = tempText[1];
                    } else if (tempText.length == 3) {
                        memberPart1 = tempText[0];
                        memberPart2 = tempText[1];
                        memberPart3 = tempText[2];
                    } else {
                        memberPart1 = tempText[0];
                        memberPart2 = tempText[1];
                        memberPart3 = tempText[2];
                    }
                }
            } else {
                memberPart1 = "";
                memberPart2 = "";
                memberPart3 = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	public String getMemberPart3() {
		return memberPart3;
	}

	public String getClassId() {
		return classId;
	}

	public String getCurrentPoint() {
		return currentPoint;
	}

	public String getFirstMobileNumber() {
		return firstMobileNumber;
	}

	public String getLimitDate() {
		return limitDate;
	}

	public String getMemberPart1() {
		return memberPart1;
	}

	public String getMemberPart2() {
		return memberPart2;
	}

	// ---- Point detail (PointDetailFragment) ----

	public String getCardText() {
		// Returns the same current point string as getCurrentPoint.
		return currentPoint;
	}

	public String getYear() {
		return limitYear;
	}

	public String getMonth() {
		return limitMonth;
	}

	public String getDay() {
		return limitDay;
	}

	/** The member's class; null when there is none ("" or "0", which parse gives a JSON null). */
	public String getRank() {
		return classId.isEmpty() || classId.equals("0") ? null : classId;
	}
}
