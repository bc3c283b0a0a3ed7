/*
 * Signs and sends one OAuth 1.0 POST request on a loader thread and returns the response body as a
 * string, or null on failure. The constructor stores the URL, the sorted parameters, the raw
 * status and the token secret, and reads the consumer key and secret from AppConfig.
 * loadInBackground builds the signature base string, signs it with HMAC-SHA1, writes the
 * parameters and the signature into the Authorization header, then reads the reply. onStartLoading
 * forces a new load each time the loader starts, and onStopLoading cancels it.
 */
package sns;

import android.content.res.Resources;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.model.AppConfig;

public class TwitterRequestLoader extends androidx.loader.content.AsyncTaskLoader<String> {

    private final String requestUrl;
    private final String consumerKey;
    private final String consumerSecret;
    private final String tokenSecret;
    private final String method = "POST";
    private final String status;
    private Resources resources;
    private URL url;
    private SortedMap<String, String> params;
    /**
     * When true, the status is signed but then left out of the header and appended to the URL as a
     * query parameter.
     */
    private boolean statusInUrl;
    private StringBuilder response = null;
    private HttpURLConnection connection;

    public TwitterRequestLoader(FragmentActivity activity, String requestUrl, SortedMap<String, String> params, boolean statusInUrl, String status, String tokenSecret) {
        super(activity.getApplicationContext());
        this.requestUrl = requestUrl;
        this.params = params;
        this.statusInUrl = statusInUrl;
        resources = activity.getResources();
        consumerKey = AppConfig.getInstance().getTwitterKey();
        consumerSecret = AppConfig.getInstance().getTwitterSecret();
        this.tokenSecret = tokenSecret;
        this.status = status;

    }

    /**
     * Makes URLEncoder's form encoding match percent-encoding: "a b+c" becomes "a+b%2Bc" and then
     * "a%20b%2Bc".
     */
    private static String percentEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deliverResult(String data) {
        super.deliverResult(data);
    }

    @Override
    public String loadInBackground() {
        String headerString = "";
        // Works on a copy, so adding oauth_signature and removing status leave the map the loader
        // was given unchanged, and a reload starts from the same parameters.
        SortedMap<String, String> params = new TreeMap<>(this.params);
        response = null;
        connection = null;
        InputStreamReader reader = null;
        try {
            String param = "";
            // The values arrive encoded: TwitterSender percent-encodes the status, and the oauth_
            // values are URL-safe.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                param += "&" + entry.getKey() + "=" + entry.getValue();
            }
            // Drops the leading "&": {oauth_nonce=0.5, oauth_version=1.0} gives
            // "oauth_nonce=0.5&oauth_version=1.0". An empty map would throw here, but
            // onCreateLoader always supplies at least five entries.
            param = param.substring(1);
            // OAuth 1.0 HMAC-SHA1 signature over the sorted parameters
            String signatureBaseString = method + "&" + percentEncode(requestUrl) + "&"
                    + percentEncode(param);
            // The key joins the two encoded secrets with "&". With an empty token secret, as in
            // the login step, it is the encoded consumer secret followed by "&".
            String key = percentEncode(consumerSecret) + "&" + percentEncode(tokenSecret);
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),
                    "HmacSHA1");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(signatureBaseString.getBytes());
            // NO_WRAP keeps the signature on one line so it fits in the header value; its "+", "/"
            // and "=" are percent-encoded in the loop below.
            String oauthSignature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            params.put("oauth_signature", oauthSignature);
            // the status is sent as a query parameter instead of in the header
            if (statusInUrl)
                params.remove("status");
            // The TreeMap yields the header fields in key order, each value quoted and encoded;
            // substring(2) then strips the first ", " before "OAuth " is prefixed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                headerString += ", " + entry.getKey() + "=\""
                        + percentEncode(entry.getValue()) + "\"";
            }
            headerString = "OAuth " + headerString.substring(2);

            if (!statusInUrl) {
                url = new URL(requestUrl);
            } else {
                // Here status is the raw message encoded once. In the signature base string the
                // same value was encoded twice, so "hi there" appears as "hi%20there" in the URL
                // and "hi%2520there" in the signed string.
                url = new URL(requestUrl + "?" + "status" + "="
                        + percentEncode(status));
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", headerString);
            connection.connect();
            reader = new InputStreamReader(connection.getInputStream());
            response = new StringBuilder();
            int count;
            char[] buffer = new char[1024];
            // read returns -1 at end of stream; each chunk of up to 1024 chars is appended as it
            // arrives.
            while ((count = reader.read(buffer)) >= 0) {
                response.append(buffer, 0, count);
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (IOException e1) {
            response = null;
        } catch (InvalidKeyException e) {
        } finally {
            // The reader is closed and the connection dropped on every path, whether the request
            // succeeded or failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A caught exception before the read leaves response null. A failure partway through
        // reading also returns null.
        return response == null ? null : response.toString();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }
}
