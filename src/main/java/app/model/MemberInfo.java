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

    // ---- Settings screen ----

    /** The member's profile as the settings screen shows and edits it; the birthday is "yyyy/M/d", "" while unset. */
    public String name = "";
    public String mailAddress = "";
    public String gender = "";
    public String work = "";
    public String age = "";
    public String attr1 = "";
    public String attr2 = "";
    public String birthday = "";
    /** Whether the member gets the news notifications. */
    public boolean publish;
    /** The kind of the profile image last picked. */
    public int imageType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isPublishOn() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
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
