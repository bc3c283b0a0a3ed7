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

    public Integer getMemberNumber() {
        return getMemberNo();
    }
}
