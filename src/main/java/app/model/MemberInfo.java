package app.model;

/**
 * The member's data from the server.
 */
public class MemberInfo {
    public Integer memberNo = 0;

    public Integer getMemberNo() {
        return memberNo;
    }
}
