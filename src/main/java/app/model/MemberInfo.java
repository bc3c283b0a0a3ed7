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

    // ---- User account screens ----

    /** The account's user id for the server calls (RootActivityImpl.user_data), its transfer code and token. */
    public String user_ID = "";
    public String transferCode = "";
    public String token = "";
    public String memberIdCartJoy = "";

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberIdCartJoy(String code) {
        this.memberIdCartJoy = code;
    }
}
