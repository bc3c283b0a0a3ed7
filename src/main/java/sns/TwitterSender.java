/*
 * Runs a three-step OAuth 1.0 flow through the support LoaderManager to post a message as a
 * status. requestLogin fetches a request token, and onLoadFinished turns it into an authorize URL
 * for the listener. After the caller passes the verifier to setVerifier, requestAccessToken
 * exchanges it for an access token pair. That pair is encrypted, Base64-encoded and saved to
 * private preferences, and then sendMessage is called. sendMessage reads the pair back and posts
 * the message. The request field records the step in flight and decides how onLoadFinished reads
 * the result; each new call overwrites it.
 */
package sns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.SortedMap;
import java.util.TreeMap;

import app.model.AppConfig;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.method.CryptoHelper;

public class TwitterSender implements androidx.loader.app.LoaderManager.LoaderCallbacks<String> {
    private String logTag = "PalletTwitterSender";

    private Resources resources;

    private FragmentActivity activity;
    RootActivityImpl rootActivity;

    /**
     * initLoader with an id that is still in use reuses that loader, so onCreateLoader bumps this
     * value and each later call builds a fresh one.
     */
    private int loaderId = 100000;

    /**
     * onAuthorizeUrl receives the page where access is approved, onAlertClosed fires when either
     * alert's OK is pressed, and onSendFailed follows a null result.
     */
    public interface SenderListener {
        public void onAuthorizeUrl(String url);
        public void onAlertClosed();
        public void onSendFailed();
    }
    private SenderListener listener = null;

    private String request;

    private String consumerKey = "";
    private String consumerSecret = "";
    private String accessToken = "";
    private String tokenSecret = "";
    private String verifier = "";
    private String message = "";

    public TwitterSender(FragmentActivity activity, String message) {
        this.activity = activity;
        resources = activity.getResources();
        rootActivity = (RootActivityImpl) activity;

        this.message = message;
    }

    /**
     * Whole seconds since the epoch for oauth_timestamp: 1,700,000,000,999 ms gives 1,700,000,000.
     */
    private static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * The title comes from string resources when an activity exists, with literal fallbacks
     * otherwise. The dialog closes only through OK, which notifies the listener.
     */
    private void showAlert(String txt, boolean error) {

        String title = "確認";
        if (error) {
            if (activity == null)
                title = "エラー";
            else
                title = activity.getResources().getString(R.string.dialog_error_title);
        } else {
            if (activity == null)
                title = "確認";
            else
                title = activity.getResources().getString(R.string.dialog_confirm_title);
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(txt)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null)
                                    listener.onAlertClosed();
                            }
                        })
                .show();
    }

    private static String percentEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public androidx.loader.content.Loader<String> onCreateLoader(int id, Bundle bundle) {

        // A null bundle yields no loader. Each loader takes a new loader id.
        if(bundle != null){
            loaderId ++;
            String url = bundle.getString("url");
            String requestType = bundle.getString("REQUEST");
            SortedMap<String, String> params = new TreeMap<String, String>();
            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_signature_method", "HMAC-SHA1");
            params.put("oauth_timestamp", String.valueOf(currentTimeSeconds()));
            params.put("oauth_nonce", String.valueOf(Math.random()));
            params.put("oauth_version", "1.0");
            // Every request except LOGIN carries oauth_token, and GET_TOKEN adds the verifier from
            // setVerifier. SEND_MESSAGE adds the status already encoded, so the loader signs it
            // and then moves it into the URL.
            if (!requestType.equals("LOGIN")) {
                params.put("oauth_token", accessToken);
            }
            if (requestType.equals("GET_TOKEN")) {
                params.put("oauth_verifier", verifier);
            }
            boolean isStatusUpdate = false;
            if (requestType.equals("SEND_MESSAGE")) {
                isStatusUpdate = true;
                params.put("status", percentEncode(message));
            }
            // tokenSecret is read now, so the secret saved by the previous step signs this
            // request.
            return new TwitterRequestLoader(activity, url, params, isStatusUpdate, message, tokenSecret);
        }

        return null;
    }


    @Override
    public void onLoaderReset(androidx.loader.content.Loader<String> loader) {
    }



    /**
     * The consumer key comes from an earlier requestLogin or sendMessage on this object; the token
     * and secret come from the LOGIN reply.
     */
    public void requestAccessToken() {
        System.out.println("GET_TOKEN_REQUEST");
        this.request = "GET_TOKEN";
        Bundle arg = new Bundle();
        arg.putString("url", "https://api.twitter.com/oauth/access_token");
        arg.putString("REQUEST", request);
        activity.getSupportLoaderManager().initLoader(loaderId, arg, this);
    }


    @Override
    public void onLoadFinished(androidx.loader.content.Loader<String> loader, String result) {
        // Destroying the finished loader makes the manager drop it and its result, so the result
        // is not delivered again.
        activity.getSupportLoaderManager().destroyLoader(loader.getId());

        // A null result ends the flow at any step with an error alert and a call to onSendFailed.
        if(null == result){
            System.out.println("arg1 null");
            showAlert(activity.getResources().getString(R.string.twitter_share_error), true);
            listener.onSendFailed();
            return;
        }


        if (request.equals("LOGIN")) {
            // The body is read as key=value pairs, with the token first and the secret second. For
            // example, "oauth_token=abc&oauth_token_secret=def&..." gives accessToken "abc" and
            // tokenSecret "def".
            String[] pairs = result.split("&");
            accessToken = pairs[0].split("=")[1];
            tokenSecret = pairs[1].split("=")[1];

            // At this stage the token is the request token. The verifier obtained from this page
            // must reach setVerifier before requestAccessToken is called.
            String authorizeStr = "http://twitter.com/"
                    + "oauth/authorize" + "?" + "oauth_token" + "="
                    + pairs[0].split("=")[1];
            listener.onAuthorizeUrl(authorizeStr);

        } else if (request.equals("GET_TOKEN")) {
            System.out.println("GET_TOKEN");
            String[] pairs = result.split("&");
            accessToken = pairs[0].split("=")[1];
            tokenSecret = pairs[1].split("=")[1];
            // The file name combines the configured key with the activity's appId; sendMessage
            // reads the same file.
            String prefFile = AppConfig.getInstance().getPrefKey() + "_" + rootActivity.appId;
            SharedPreferences pref = activity.getSharedPreferences(prefFile, activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            new CryptoHelper(activity);
            // Each value is encrypted, and then its string form is Base64-encoded for storage;
            // sendMessage undoes the two steps in reverse order.
            String cipherToken = CryptoHelper.encrypt(activity, accessToken);
            new CryptoHelper(activity);
            String cipherSecret = CryptoHelper.encrypt(activity, tokenSecret);
            String encryptedToken = Base64.encodeToString(cipherToken.getBytes(), Base64.DEFAULT);
            String encryptedSecret = Base64.encodeToString(cipherSecret.getBytes(), Base64.DEFAULT);
            editor.putString("OAUTH_TOKEN", encryptedToken);
            editor.putString("OAUTH_TOKEN_SECRET", encryptedSecret);
            editor.apply();

            // Posting starts as soon as the token pair is saved.
            sendMessage();
        } else if (request.equals("SEND_MESSAGE")) {
            showAlert(activity.getResources().getString(R.string.sns_share_success), false);
        }
    }



    public void sendMessage() {

        this.request = "SEND_MESSAGE";

        // The keys are reloaded here because sendMessage can be called without any earlier login
        // on this object.
        consumerKey = AppConfig.getInstance().getTwitterKey();
        consumerSecret = AppConfig.getInstance().getTwitterSecret();
        String prefFile = AppConfig.getInstance().getPrefKey() + "_" + rootActivity.appId;
        SharedPreferences pref = activity.getSharedPreferences(prefFile, activity.MODE_PRIVATE);
        String encryptedToken = pref.getString("OAUTH_TOKEN", null);
        // A missing or empty stored token leaves accessToken as it was.
        if (encryptedToken != null && encryptedToken.length() > 0) {
            String cipherToken = new String(Base64.decode(encryptedToken, Base64.DEFAULT));
            new CryptoHelper(activity);
            accessToken = CryptoHelper.decrypt(activity, cipherToken);
        }
        String encryptedSecret = pref.getString("OAUTH_TOKEN_SECRET", null);
        // A missing or empty stored secret also blanks the access token, while tokenSecret keeps
        // its previous value.
        if (encryptedSecret != null && encryptedSecret.length() > 0) {
            String cipherSecret = new String(Base64.decode(encryptedSecret, Base64.DEFAULT));
            new CryptoHelper(activity);
            tokenSecret = CryptoHelper.decrypt(activity, cipherSecret);
        } else {
            accessToken = "";
        }


        Bundle arg = new Bundle();
        arg.putString("url", "https://api.twitter.com/1.1/statuses/update.json");
        arg.putString("REQUEST", request);
        activity.getSupportLoaderManager().initLoader(loaderId, arg, this);
    }

    public  void setListener(SenderListener listener ){
        this.listener = listener;
    }

    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }

    public void requestLogin() {

        // Any earlier token pair is cleared, so the request-token call is signed with the consumer
        // secret alone and sent without oauth_token.
        this.request = "LOGIN";

        consumerKey = AppConfig.getInstance().getTwitterKey();
        consumerSecret = AppConfig.getInstance().getTwitterSecret();
        accessToken = "";
        tokenSecret = "";

        Bundle arg = new Bundle();
        arg.putString("url", "https://api.twitter.com/oauth/request_token");
        arg.putString("REQUEST", request);
        activity.getSupportLoaderManager().initLoader(loaderId, arg, this);
    }
}
