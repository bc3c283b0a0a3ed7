package jp.gartador.sobaman;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.model.AppConfig;

/**
 * The activity's server calls by name: the values are posted (form-encoded) to the AppConfig
 * address named for the call, off the main thread, and the loading spinner is hidden when the
 * answer is in. No parser for these answers is in the app, so they are only logged.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    static String urlOf(String name) {
        AppConfig config = AppConfig.getInstance();
        switch (name) {
        case "STAMP_REQUEST":
            return config.getStampRequest();
        case "STAMP_ADD_REQUEST":
            return config.getStampAddRequest();
        case "STAMP_COUPON_REQUEST":
            return config.getStampCouponRequest();
        case "BEACON_REQUEST":
            return config.getBeaconRequest();
        default:
            return "";
        }
    }

    /** A call the activity's dispatcher makes itself ("GET_POINT", ...). */
    public void request(String name, RootActivityImpl activity, Object arg, Object unused) {
        activity.onFragmentAction("ApiClient", name, arg);
    }

    public void sendRequest(final String name, final RootActivityImpl activity, final Bundle params, Object unused) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, name + ": " + post(urlOf(name), params));
                } catch (Exception e) {
                    Log.w(TAG, name + " not sent", e);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoadingDialog(false);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, Bundle params) throws Exception {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        return post(url, body.toString(), "application/x-www-form-urlencoded");
    }

    /** Posts the body of the content type to the address and returns the answer. */
    static String post(String url, String body, String contentType) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
