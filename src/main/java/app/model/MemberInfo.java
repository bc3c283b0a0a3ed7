package app.model;

/**
 * The signed-in member (RootActivityImpl.memberInfo).
 */
public class MemberInfo {
    public String memberId = "";
    public Integer memberNo = 0;

    public String getMemberId() {
        return memberId;
    }

    public Integer getMemberNo() {
        return memberNo;
    }

    // ---- In-app browser and code scanners ----

    /** The card number the barcode scanner read. */
    public String cardNumber = "";

    public int getMemberNumber() {
        return memberNo;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    // ---- News screens ----
    /** The ids of the news the member hasn't read yet. */
    public java.util.List<Integer> unreadNews = new java.util.ArrayList<>();

    public boolean isUnread(int newsId) {
        return unreadNews != null && unreadNews.contains(newsId);
    }

    // ---- Stamp card (StampFragment) ----

    /** The member's kind ("regular", ...), which picks the stamp card's layout; "" for none. */
    public String memberCode = "";
    /** How many stamps the member had already seen; stamps past it are new. */
    public int previousCount;

    public String getMemberCode() {
        return memberCode;
    }

    public String getStampCode() {
        return getMemberCode();
    }

    public int getPreviousCount() {
        return previousCount;
    }

    // ---- Point card ----

    /** The member barcode's prefix, the membership's (memberType2). */
    public String getBarcodePrefix() {
        return jp.gartador.sobaman.RootActivityImpl.memberType2.getPrefix();
    }
}
