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

    // ---- Point card ----

    /** The member barcode's prefix, the membership's (memberType2). */
    public String getBarcodePrefix() {
        return jp.gartador.sobaman.RootActivityImpl.memberType2.getPrefix();
    }
}
