/*
 * Keeps the result code and one-time token found as values of the root element, and ignores every
 * other element and key.
 */
package app.model;

import xmlparser.BaseXmlHandler;

public class ResultHandler extends BaseXmlHandler {

    private int result = 0;
    private String oneTimeToken = "";

    @Override
    protected void onValue(String elementName, String key, String value) {
        if (elementName.equals("root")) {
            if (key.equals("result")) {
                // A non-numeric value throws NumberFormatException out of onValue.
                result = Integer.parseInt(value);
            } else if (key.equals("onetimetoken")) {
                oneTimeToken = value;
            }
        }
    }

    public String getOneTimeToken() {
        return oneTimeToken;
    }
}
