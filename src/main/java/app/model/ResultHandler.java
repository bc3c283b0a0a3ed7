package app.model;

import xmlparser.BaseXmlHandler;

public class ResultHandler extends BaseXmlHandler {

    private int result = 0;
    /**
     * Stays empty unless a root onetimetoken value arrives.
     */
    private String oneTimeToken = "";

    @Override
    protected void onValue(String name1, String name2, String value) {
        if (name1.equals("root")) {
            if (name2.equals("result")) {
                // Non-numeric text throws NumberFormatException, which is not caught here.
                result = Integer.parseInt(value);
            } else if (name2.equals("onetimetoken")) {
                oneTimeToken = value;
            }
        }
    }

    public String getOneTimeToken() {
        return oneTimeToken;
    }
}
