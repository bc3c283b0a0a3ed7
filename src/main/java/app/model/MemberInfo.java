package app.model;

/**
 * The signed-in member (RootActivityImpl.memberInfo).
 */
public class MemberInfo {
    public String memberId = "";

    public String getMemberId() {
        return memberId;
    }
}
