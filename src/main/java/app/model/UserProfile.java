package app.model;

/**
 * A birthday as a form keeps it: the shown date and its compact form (yyyyMMdd). The birthday
 * picker writes it (RootActivityImpl.futurePayUser.profile, addressView).
 */
public class UserProfile {
    public String birthday = "";
    public String compactDate = "";

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
