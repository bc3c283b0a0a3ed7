/*
 * Builds a list of DialogAd records from XML callbacks and decides, from a date stored in
 * SharedPreferences, whether a dialog ad should be shown. Each "root" start element appends an
 * empty DialogAd, and values reported for "root" fill in the most recently appended one.
 * shouldShowDialogAd can answer true at most once per instance. reset clears both the list and
 * that guard. release drops the list, the held activity and the fragment manager, so reset must
 * run before the parser is used again.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import jp.gartador.sobaman.RootActivityImpl;
import xmlparser.BaseXmlHandler;
import util.DateUtil;

public class DialogAdParser extends BaseXmlHandler {
    /**
     * Set by the first shouldShowDialogAd call and cleared only by reset; while it is true,
     * shouldShowDialogAd returns false without reading preferences.
     */
    boolean initialized = false;

    androidx.fragment.app.FragmentManager fragmentManager;
    private ArrayList<DialogAd> dialogAds;

    private String tag = "DialogAdList";
    RootActivityImpl rootActivity;

    public DialogAdParser() {
        this.dialogAds = new ArrayList<>();
    }

    @Override
    protected void onEndElement(String str) {
    }

    @Override
    protected void onValue(String elementName, String key, String value) {
        // Values outside a "root" element, or before any "root" has started, are dropped, and keys
        // not listed below are ignored.
        if (elementName.equals("root") && this.dialogAds.size() > 0) {
            ArrayList<DialogAd> arrayList = this.dialogAds;
            DialogAd dialogAd = arrayList.get(arrayList.size() - 1);

            if (key.equals("id")) {
                dialogAd.setId(value);
            } else if (key.equals("ad_name")) {
                dialogAd.setAdName(value);
            } else if (key.equals("title")) {
                dialogAd.setTitle(value);
            } else if (key.equals("content")) {
                dialogAd.setContent(value);
            } else if (key.equals("link_title")) {
                dialogAd.setLinkTitle(value);
            } else if (key.equals("link_url")) {
                dialogAd.setLinkUrl(value);
            } else if (key.equals("image_files_id")) {
                dialogAd.setImageFilesId(value);
            } else if (key.equals("always_display_flag")) {
                dialogAd.setAlwaysDisplayFlag(value);
            } else if (key.equals("message_flag")) {
                dialogAd.setMessageFlag(value);
            } else if (key.equals("message")) {
                dialogAd.setMessage(value);
            }
        }
    }

    @Override
    protected void onStartElement(String str) {
        if (str.equals("root")) {
            this.dialogAds.add(new DialogAd());
        }
    }

    public boolean shouldShowDialogAd(Context context) {
        if (initialized) {
            return false;
        }
        initialized = true;

        context.getResources();

        // The context must be a RootActivityImpl or this cast throws ClassCastException; its appId
        // is appended after an underscore to the AppConfig preference key to pick the preferences
        // file.
        this.rootActivity = (RootActivityImpl) context;
        SharedPreferences prefs = context.getSharedPreferences(AppConfig.getInstance().getPrefKey() + "_" + rootActivity.appId, Context.MODE_PRIVATE);
        String dialogAdDateString = "";
        if (prefs.contains("DIALOG_AD_DATE")) {
            dialogAdDateString = prefs.getString("DIALOG_AD_DATE", "-1");
        }
        // The chain short-circuits, so DateUtil.isExpired only ever receives a non-empty string
        // that contains "/"; an absent key leaves the string empty, which also returns true.
        if (dialogAdDateString == null || dialogAdDateString.length() == 0 || dialogAdDateString.equals("-1") || dialogAdDateString.indexOf("/") == -1 || DateUtil.isExpired(dialogAdDateString)) {
            return true;
        }

        return false;
    }

    public ArrayList<DialogAd> getDialogAds() {
        return dialogAds;
    }

    public void reset() {
        if (this.dialogAds != null && this.dialogAds.size() != 0) {
            this.dialogAds.clear();
        }
        this.dialogAds = new ArrayList<>();
        this.initialized = false;
    }

    public void release() {
        if (this.dialogAds != null) {
            this.dialogAds.clear();
            this.dialogAds = null;
        }
        this.fragmentManager = null;
        this.rootActivity = null;
    }
}
