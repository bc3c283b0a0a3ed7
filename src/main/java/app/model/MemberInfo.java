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
}
