/*
 * Collects setting records from XML through the BaseXmlHandler callbacks that load starts.
 * handleValue stores each key of a "root" element in scratch fields. handleEnd files the finished
 * record: a name/value pair under its id in nestedValues, the user id in valueList, and the latest
 * id; it then clears the scratch fields. In merge mode, creation and modification dates decide
 * whether a record replaces the settings gathered so far, is dropped, or is added beside them.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.gartador.sobaman.common.method.BitmapScaler;
import xmlparser.BaseXmlHandler;

public class SettingResponse extends BaseXmlHandler {

    private String result = "";
    private HashMap<String, String> valuesById = new HashMap();
    private HashMap<String, HashMap<String, String>> nestedValues = new HashMap();
    private ArrayList<String> valueList = new ArrayList();

    private String currentId = "";
    private String usersId = "";
    private String name = "";
    private String value = "";
    /**
     * created and modified are not cleared in handleEnd, so a record without these keys reuses the
     * previous record's dates.
     */
    private Date created = null;
    private Date modified = null;

    /**
     * Taken from the first merged record that has a creation date and never updated afterwards, so
     * later records are compared against that record rather than against their predecessor.
     */
    private Date previousCreated = null;
    private Date previousModified = null;

    private boolean merge = false;
    private boolean errorFlag = false;

    private String lastId;

    @Override
    protected void handleValue(String elmPath, String key, String val) {

        // Any exception, such as one from a non-numeric users_id, is swallowed, and the field
        // being set keeps its previous value.
        try {
            if (elmPath.equals("root")) {
                if (key.equals("id")) {
                    currentId = val;
                } else if (key.equals("users_id")) {
                    // Zero-pads the numeric user id to seven digits; for example, "42" becomes
                    // "0000042".
                    usersId = String.format("%1$07d", Integer.valueOf(val));
                } else if (key.equals("name")) {
                    name = val;
                } else if (key.equals("value")) {
                    value = val;
                } else if (key.equals("result")) {
                    // The value of a result key is ignored; its presence alone sets "ok".
                    result = "ok";
                } else if (key.equals("created")) {
                    // The pattern follows the default locale: year first for Japanese, zh_TW and
                    // yo; day first for locales containing th or vi; month first otherwise.
                    if (Locale.getDefault().toString().contains("ja")
                            || Locale.getDefault().toString().equals("zh_TW")
                            || Locale.getDefault().toString().equals("yo")) {
                        created = BitmapScaler.parseDate(val, "yyyy-MM-dd HH:mm:ss");
                    } else if (Locale.getDefault().toString().contains("th")
                            || Locale.getDefault().toString().contains("vi")) {
                        created = BitmapScaler.parseDate(val, "dd-MM-yyyy HH:mm:ss");
                    } else {
                        created = BitmapScaler.parseDate(val, "MM-dd-yyyy HH:mm:ss");
                    }
                } else if (key.equals("modified")) {
                    if (Locale.getDefault().toString().contains("ja")
                            || Locale.getDefault().toString().equals("zh_TW")
                            || Locale.getDefault().toString().equals("yo")) {
                        modified = BitmapScaler.parseDate(val, "yyyy-MM-dd HH:mm:ss");
                    } else if (Locale.getDefault().toString().contains("th")
                            || Locale.getDefault().toString().contains("vi")) {
                        modified = BitmapScaler.parseDate(val, "dd-MM-yyyy HH:mm:ss");
                    } else {
                        modified = BitmapScaler.parseDate(val, "MM-dd-yyyy HH:mm:ss");
                    }
                } else if (key.equals("error")) {
                    // An empty error value keeps the previous result text but still raises the
                    // error flag.
                    if (val.length() > 0) {
                        result = val;
                    }
                    errorFlag = true;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void handleEnd(String elmPath) {

        // A setting entry is filed only when id, name and value are all non-empty.
        if (!currentId.isEmpty() && !currentId.equals("")
                && !name.isEmpty() && !name.equals("")
                && !value.isEmpty() && !value.equals(""))
        {
            HashMap<String, String> shopSettings = new HashMap<>();
            shopSettings.put(name, value);
            boolean continueFlag = true;

            if (merge) {
                if (previousCreated == null) {
                    previousCreated = created;
                    previousModified = modified;
                }
                else if (previousCreated != null && created != null) {
                    int createdCompare = created.compareTo(previousCreated);

                    long timeDifference = Math.abs((created.getTime() / 1000) - (previousCreated.getTime() / 1000));

                    // entries created within 30 seconds of the previous one are compared by their dates
                    boolean newInsert = (createdCompare == 0) || (timeDifference <= 30);
                    // Worked cases against the stored dates. Created 10 seconds later: the map is
                    // cleared, then the record is added. Created 10 seconds earlier: the map is
                    // cleared and the record added only when its modified date is later; otherwise
                    // the record is dropped. Same created date: dropped on equal modified dates,
                    // cleared then added on a later one, added beside the others otherwise. 40
                    // seconds apart: added without clearing.
                    if (newInsert) {
                        if (createdCompare > 0) {
                            nestedValues.clear();
                        } else {
                            // A missing modified date on either side is treated as older.
                            int modifiedCompare = (modified == null || previousModified == null)
                                    ? -1 : modified.compareTo(previousModified);
                            if (modifiedCompare == 0) {
                                continueFlag = false;
                            } else if (modifiedCompare > 0) {
                                nestedValues.clear();
                            } else {
                                if (createdCompare < 0) {
                                    continueFlag = false;
                                }
                            }
                        }
                    }
                }
            }

            if (continueFlag) {
                nestedValues.put(currentId, shopSettings);
            }
        }

        if (!currentId.isEmpty() && !currentId.equals("")
                && !usersId.isEmpty() && !usersId.equals("")) {
            valuesById.put(currentId, usersId);
        }

        if (!usersId.isEmpty() && !usersId.equals("")) {
            // Every non-empty user id is appended, duplicates included.
            valueList.add(usersId);
        }

        if (!currentId.isEmpty() && !currentId.equals("")) {
            lastId = currentId;
        }

        // Clearing keeps one element's keys from leaking into the next record.
        currentId = "";
        usersId = "";
        name = "";
        value = "";
    }

    public void load(String xml, boolean merge) {
        // The merge flag, collected maps and lists, and stored dates all persist across calls, so
        // repeated loads on one instance accumulate.
        this.merge = merge;
        super.parseXml(xml);
    }

    public boolean hasError() {
        return errorFlag;
    }

    public String getLastId() {
        return lastId;
    }

    /**
     * Returns "" until a result or error key is seen; otherwise it holds the value set by the last
     * such key.
     */
    public String getResult() {
        return result;
    }

    public ArrayList<String> getValueList() {
        return valueList;
    }

    public HashMap<String, HashMap<String, String>> getNestedValues() {
        return nestedValues;
    }
}
