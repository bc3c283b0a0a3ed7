/*
 * Hosts a web page inside the app's root activity, loading a target URL taken from the fragment
 * arguments or from later bundles, and adjusting it before loading with session rewrites, member
 * number parameters, cookie-derived query values or extra request headers. onCreate turns the
 * arguments into flags. onCreateView inflates the layout and starts a thread whose run() waits
 * briefly and then posts setupWebView and setupNavigationButtons to the main thread, so the
 * WebView is configured only after that post runs. The nested WebViewClient and WebChromeClient
 * route link clicks, errors, authentication, geolocation, full-screen video and file choosing back
 * into this fragment's fields. ScanHelper's bridge is exposed to page JavaScript, and its listener
 * callbacks (biometric, QR code, barcode, SMS, home, member move) return here, with results
 * delivered through sendBiometricResult and pending scripts evaluated on resume.
 */
package jp.gartador.sobaman.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import api.ApiLinkTask;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;
import app.model.NavigationTitle;
import app.model.ScanHelper;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import app.api.RetentionApi;
import sync.SyncManager;

import org.json.JSONArray;
import org.json.JSONException;

public class WebFragment extends AbstractCommonFragment implements Runnable, ScanHelper.ScanListener {
    /**
     * Static, so a pending chooser callback is shared by every instance and outlives this one;
     * onShowFileChooser stores it and onFileUriChosen delivers the chosen Uri and sets it back to
     * null.
     */
    public static ValueCallback<Uri[]> fileUriCallback;
    /**
     * Static path-based callback that onFilePathChosen answers with a one-element array, or with
     * an empty array when no path is given, and then sets to null.
     */
    public static ValueCallback<String[]> filePathCallback;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public boolean fileChooserOpen;
    /**
     * Starts true, but onShowCustomView treats a call as a request to close only when a custom
     * view is also attached; onHideCustomView sets it to false after removing the view.
     */
    public boolean isCustomViewShowing = true;
    public NavigationTitle navigationTitleData;
    RootActivityImpl rootActivity;
    Resources resources;
    RelativeLayout rootLayout;
    /**
     * Set from the IS_SHAKE argument; when true, run() sets the activity's retry count to 8
     * instead of sleeping 400 ms before setup.
     */
    boolean isShake = false;
    /**
     * True when an ACCESS key arrives in the arguments or in applyMoveBundle; onResume then shows
     * both navigation sides with visibility 1.
     */
    boolean hasAccessFlag = false;
    boolean isSettingPage = false;
    boolean isRegister = false;
    String moveUrl;
    /**
     * Snapshot of moveUrl right after onCreate's scheme normalisation and before any rewrite; only
     * sent to the retention report.
     */
    String initialUrl;
    boolean urlRewritten = false;
    boolean isApiLink = false;
    /**
     * Recomputed on every onResume through isStoreUrl; setupWebView reads it when choosing whether
     * to send the store token header.
     */
    boolean isStorePage;
    /**
     * Recomputed on every onResume through isSpecialUrl; setupWebView reads it when choosing
     * whether to send the token header for those URLs.
     */
    boolean isExternalUrl = false;
    /**
     * These three are filled by applyUrlRewrite from the app settings and stay null until it runs
     * once; applyMoveBundle checks the prefix to decide between appending a member number and
     * rewriting again.
     */
    String sessionUrlPrefix;
    String sessionUrlSuffix;
    String sessionUrlQuery;
    WebView webView;
    LinearLayout webFrame;
    /**
     * Set in onCreate when the footer is enabled but configured hidden; setupWebView then hides
     * the footer and gives the WebView a scaled bottom margin instead.
     */
    boolean hasCustomMargin = false;
    /**
     * Set in onCreate for a raised footer or a guest user; setupWebView then sizes the footer to
     * 50 dp and lifts it above the root base margin.
     */
    boolean useLargeFooter = false;
    boolean isMoveShop = false;
    boolean isTimelineHowto = false;
    boolean removeNavigationLr = false;
    private final int requestCode = 1002;
    private View customView;
    /**
     * Decor view flags captured when a custom view goes full screen, so onHideCustomView can put
     * the window back exactly as it was.
     */
    private int savedSystemUiVisibility;
    private OnBackPressedCallback backPressedCallback;
    /**
     * A geolocation callback parked while the system permission dialog is open; onResume answers
     * it with geoOrigin once the dialog returns.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private ValueCallback<Uri> pendingUriCallback;
    private ScanHelper scanHelper;
    private String geoOrigin = null;
    /**
     * Guards against a second permission request while one is pending; onResume clears it after
     * answering the parked callback.
     */
    private boolean isLocationPermissionPending = false;
    /**
     * -1 means no stored answer; 0 makes the next geolocation prompt deny and any other value
     * makes it grant, after which the prompt resets it to -1 so it answers only once.
     */
    private int geoPermissionResult = -1;
    /**
     * Cookie values keyed by tracked parameter name, filled by storeCookieParam; it stays null
     * until a cookie matches one of the tracked names.
     */
    private Map<String, Object> queryParams = null;
    private boolean useNavigationTitle = false;
    /**
     * True while a QR or barcode screen is open. While it is set, onPageFinished leaves the footer
     * alone and the next applyMoveBundle call only clears it and returns; onResume and
     * sendBiometricResult also clear it.
     */
    private boolean isWaitingScan = false;
    /**
     * Held in a field so applyMoveBundle can reinstall this same client before each load.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        // Newer platforms call this request-based overload and older ones the string overload
        // below; both delegate to handleUrl so link routing is the same.
        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        // Returns true when the WebView must not load the URL itself.
        private boolean handleUrl(WebView view, String url) {
            // Web URLs: a path ending in ".pdf" goes to an external viewer, so "a.pdf" matches but
            // "a.pdf?x=1" does not. Otherwise the URL passes through resolveUrl; if that changed
            // it, the WebView loads the rewritten URL itself and true cancels the original
            // navigation, while false lets the WebView load the URL unchanged.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (url.endsWith(".pdf")) {
                    WebFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                String rewritten = WebFragment.this.resolveUrl(url);
                // When the opensExternalLinks setting is on and
                // rootActivity.containsBlockedKeyword matches the rewritten URL, the page leaves
                // the WebView for an external ACTION_VIEW handler instead.
                if (RootActivityImpl.appSettings.opensExternalLinks() && WebFragment.this.rootActivity.containsBlockedKeyword(rewritten)) {
                    WebFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rewritten)));
                    return true;
                }
                // The navigation title follows each in-page navigation only when the fragment was
                // opened with navigation title data.
                if (WebFragment.this.useNavigationTitle) {
                    WebFragment.this.updateNavigationTitle(rewritten);
                }
                if (!url.equals(rewritten)) {
                    view.loadUrl(rewritten);
                    return true;
                }
                return false;
            } else if (url.startsWith("intent:") || url.startsWith("android-app:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    }
                    PackageManager packageManager = WebFragment.this.rootActivity.getPackageManager();
                    // When no activity resolves the intent, the store is opened for the intent's
                    // package; a null intent passes an empty name, which openMarket sends to the
                    // store front page.
                    if (packageManager == null || intent == null || intent.resolveActivity(packageManager) == null) {
                        WebFragment.this.openMarket(intent != null ? intent.getPackage() : "");
                    } else {
                        WebFragment.this.startActivity(intent);
                        return true;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // Reached after a failed resolve or a parse error; returning true for these
                // schemes means the WebView never tries to load them itself.
                return true;
            } else {
                // Any other scheme, for example mailto: or tel:, goes to an external ACTION_VIEW
                // handler; a failure such as no matching activity is swallowed and the load is
                // still cancelled.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception ignored) {
                    return true;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Back and forward buttons are re-enabled from the WebView history after every
            // finished page; with the state list drawables set by setButtonImage this also swaps
            // their images.
            ImageButton backButton = WebFragment.this.webFrame.findViewById(R.id.imageButton1);
            if (view.canGoBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }
            ImageButton forwardButton = WebFragment.this.webFrame.findViewById(R.id.imageButton2);
            if (view.canGoForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                view.bringToFront();
            }
            // Footer visibility is decided per finished URL only when both footer settings are on
            // and no scan screen is pending; setFragmentVisible receives the same hide decision
            // that was applied to the footer.
            if (RootActivityImpl.appSettings.isWebFooterEnabled() && RootActivityImpl.appSettings.isFooterUrlCheckEnabled() && !WebFragment.this.isWaitingScan) {
                boolean hideFooter = WebFragment.this.isFooterHiddenUrl(url);
                WebFragment.this.rootLayout.findViewById(R.id.web_footer).setVisibility(hideFooter ? View.GONE : View.VISIBLE);
                WebFragment.this.rootActivity.setFragmentVisible(hideFooter);
            }
            // Every finished page is reported to SyncManager, and the loading dialog opened by
            // onCreate or applyMoveBundle is closed here.
            SyncManager.getInstance(WebFragment.this.rootActivity).syncPage(url, false, false);
            WebFragment.this.rootActivity.showLoadingDialog(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error, including one in a subresource on older platforms, shows the same
            // long toast; the page itself is left as the WebView renders it.
            Toast.makeText(WebFragment.this.getActivity(), "通信エラー", Toast.LENGTH_LONG).show();
        }

        // An SSL error waits for the user's choice: the positive button calls proceed on the
        // handler, while the negative button cancels the load and sends "page_back" to the
        // activity under this fragment's tag.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebFragment.this.getActivity());
            builder.setTitle(R.string.ofuro_search_security_title);
            builder.setMessage(R.string.ofuro_search_security_warning);
            builder.setPositiveButton(R.string.ofuro_search_security_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.ofuro_search_security_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    WebFragment.this.rootActivity.sendRequest(WebFragment.this.tag, "page_back", null);
                }
            });
            builder.create().show();
        }

        // Adapts the platform HttpAuthHandler to HttpAuthCallback so showAuthDialog needs no
        // WebView types; the dialog's buttons decide which of the two handler calls is made.
        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            WebFragment.this.showAuthDialog(host, new HttpAuthCallback() {
                @Override
                public void proceed(String username, String password) {
                    handler.proceed(username, password);
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            });
        }
    };

    /**
     * Callbacks run on the main executor. Every outcome except the two lockout errors sends a
     * result code to ScanHelper and then evaluates any pending script; the lockouts only show an
     * alert, so no result is delivered and isWaitingScan keeps its current value.
     */
    private BiometricPrompt createBiometricPrompt() {
        return new BiometricPrompt(this.rootActivity, ContextCompat.getMainExecutor(requireActivity()), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                WebFragment.this.sendBiometricResult(ScanHelper.AuthResultCode.succeeded(), result);
                WebFragment.this.runPendingScript();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Error codes map onto result codes: no hardware or no enrolled biometrics gives
                // unavailable, system or user cancel gives canceled, and any other unlisted error
                // gives failed.
                if (errorCode == BiometricPrompt.ERROR_HW_UNAVAILABLE || errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                    WebFragment.this.sendBiometricResult(ScanHelper.AuthResultCode.unavailable(), errString);
                    WebFragment.this.runPendingScript();
                } else if (errorCode == BiometricPrompt.ERROR_CANCELED || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    WebFragment.this.sendBiometricResult(ScanHelper.AuthResultCode.canceled(), errString);
                    WebFragment.this.runPendingScript();
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                    WebFragment.this.rootActivity.showAlertDialog(WebFragment.this.resources.getString(R.string.dialog_notification_title), WebFragment.this.resources.getString(R.string.biometric_lock_30), WebFragment.this.resources.getString(R.string.dialog_button_close));
                } else if (errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                    WebFragment.this.rootActivity.showAlertDialog(WebFragment.this.resources.getString(R.string.dialog_notification_title), "lock forever", WebFragment.this.resources.getString(R.string.dialog_button_close));
                } else {
                    WebFragment.this.sendBiometricResult(ScanHelper.AuthResultCode.failed(), errString);
                    WebFragment.this.runPendingScript();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // The platform reports a rejected attempt here while the prompt stays open, so a
                // failed result with an empty value can be delivered before a later success on the
                // same prompt.
                WebFragment.this.sendBiometricResult(ScanHelper.AuthResultCode.failed(), "");
                WebFragment.this.runPendingScript();
            }
        });
    }

    /**
     * Weak biometrics only, with no explicit confirmation; because device credentials are not
     * allowed, the builder needs the negative button text set here or build() throws.
     */
    private BiometricPrompt.PromptInfo buildPromptInfo() {
        return new BiometricPrompt.PromptInfo.Builder().setTitle(this.resources.getString(R.string.biometric_title)).setSubtitle(this.resources.getString(R.string.biometric_subtitle)).setConfirmationRequired(false).setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK).setNegativeButtonText(this.resources.getString(R.string.biometric_ussing_password)).build();
    }

    /**
     * A new prompt and a new callback are built on every request, so no prompt state carries over
     * between requests.
     */
    private void showBiometricPrompt() {
        createBiometricPrompt().authenticate(buildPromptInfo());
    }

    /**
     * Loads the enabled image from the common base path and scales it by the activity's touch
     * scale factor when that is not 1.0, for example a 60 by 40 image at factor 1.5 becomes 90 by
     * 60. With an empty disablePath only the enabled state is registered; otherwise a second
     * scaled image is added for the not-enabled state.
     */
    private void setButtonImage(ImageButton button, String enablePath, String disablePath) {
        String basePath = AppPreferences.getInstance(this.rootActivity.getApplicationContext()).getUrlCommonCommon();
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(new File(basePath + enablePath).getAbsolutePath());
        Bitmap scaledBitmap = bitmap;
        if (this.rootActivity.getTouchScaleZ() != 1.0f) {
            scaledBitmap = BitmapScaler.scale(bitmap, bitmap.getWidth() * this.rootActivity.getTouchScaleZ(), bitmap.getHeight() * this.rootActivity.getTouchScaleZ());
        }
        BitmapDrawable enabledDrawable = new BitmapDrawable(this.resources, scaledBitmap);
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (disablePath.isEmpty()) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        } else {
            Bitmap bitmap2 = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(this.rootActivity.getApplicationContext()).getUrlCommonCommon() + disablePath).getAbsolutePath());
            Bitmap scaledBitmap2 = bitmap2;
            if (this.rootActivity.getTouchScaleZ() != 1.0f) {
                scaledBitmap2 = BitmapScaler.scale(bitmap2, bitmap2.getWidth() * this.rootActivity.getTouchScaleZ(), bitmap2.getHeight() * this.rootActivity.getTouchScaleZ());
            }
            BitmapDrawable disabledDrawable = new BitmapDrawable(this.resources, scaledBitmap2);
            StateListDrawable stateListDrawable2 = new StateListDrawable();
            stateListDrawable2.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
            stateListDrawable2.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
            stateListDrawable = stateListDrawable2;
        }
        button.setImageDrawable(stateListDrawable);
    }

    /**
     * Returns null for null or empty input. Pairs split on "&" and then "=", so "a=1&b" gives a to
     * "1" and b to "" and "=x" gives key "". Only the part after the first "=" is kept, so "t=a=b"
     * gives "a", a repeated key keeps its last value, and the HashMap keeps no order.
     */
    private Map<String, Object> parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=");
            String key = kv[0] == null || kv[0].isEmpty() ? "" : kv[0];
            String value = (1 >= kv.length || kv[1] == null || kv[1].isEmpty()) ? "" : kv[1];
            params.put(key, value);
        }
        return params;
    }

    /**
     * Must run on the main thread after onCreate has created scanHelper and onCreateView has
     * inflated rootLayout; run() posts it there. Clients, settings, the JavaScript bridge and
     * cookies are set up before the first load, and the footer layout is applied last.
     */
    private void setupWebView() {
        this.webFrame = this.rootLayout.findViewById(R.id.web_frame);
        this.webView = this.webFrame.findViewById(R.id.webView1);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // A stored result, if any, answers this prompt directly.
                if (WebFragment.this.geoPermissionResult != -1) {
                    // 0 denies without asking; any other stored value grants and also remembers
                    // the origin in preferences, so later prompts for it can pass silently.
                    if (WebFragment.this.geoPermissionResult == 0) {
                        callback.invoke(origin, false, false);
                    } else {
                        AppPreferences.getInstance(WebFragment.this.rootActivity).setGeoPermission(origin, "allowed_geolocation_permission");
                        callback.invoke(origin, true, false);
                    }
                    WebFragment.this.geoPermissionResult = -1;
                    return;
                }
                // A silent grant needs both a remembered origin and the runtime fine-location
                // permission; if either is missing, the user is asked again.
                String stateFlag = AppPreferences.getInstance(WebFragment.this.rootActivity).getGeoPermission(origin);
                final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                final boolean geolocationPermission = RootActivityImpl.hasAllPermissions(WebFragment.this.rootActivity, permissions);
                if (!TextUtils.isEmpty(stateFlag) && geolocationPermission) {
                    callback.invoke(origin, true, false);
                    return;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(WebFragment.this.getActivity()).setTitle(WebFragment.this.getActivity().getResources().getString(R.string.dialog_geolocation_title)).setMessage(WebFragment.this.getActivity().getResources().getString(R.string.dialog_geolocation_enabled)).setPositiveButton(WebFragment.this.getActivity().getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // geolocationPermission was captured when the dialog was built, so a
                        // permission granted meanwhile is only seen at the next prompt.
                        if (geolocationPermission) {
                            AppPreferences.getInstance(WebFragment.this.rootActivity).setGeoPermission(origin, "allowed_geolocation_permission");
                            callback.invoke(origin, true, false);
                            return;
                        }
                        // The request uses code 1003, but the answer is given in onResume, which
                        // checks the permission again once the system dialog has returned and the
                        // fragment resumes.
                        if (!WebFragment.this.isLocationPermissionPending) {
                            WebFragment.this.isLocationPermissionPending = true;
                            WebFragment.this.geoOrigin = origin;
                            WebFragment.this.geoCallback = callback;
                            ActivityCompat.requestPermissions(WebFragment.this.getActivity(), permissions, 1003);
                        }
                    }
                }).setNegativeButton(WebFragment.this.getActivity().getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.invoke(origin, false, false);
                        dialog.dismiss();
                    }
                }).show();
                // Non-cancelable, so the back key or an outside tap cannot close the prompt; only
                // its two buttons end it.
                alertDialog.setCancelable(false);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                // Called when the WebView withdraws a pending geolocation prompt; an error alert
                // is shown through BitmapScaler.showAlert.
                String title = WebFragment.this.getActivity().getResources().getString(R.string.dialog_error_title);
                String message = WebFragment.this.getActivity().getResources().getString(R.string.dialog_geolocation_error);
                String button = WebFragment.this.getActivity().getResources().getString(R.string.dialog_button_close);
                BitmapScaler.showAlert(WebFragment.this.getActivity(), title, message, button);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A second show while a custom view is attached closes the current one instead of
                // stacking another view on the decor.
                if (WebFragment.this.isCustomViewShowing && WebFragment.this.customView != null) {
                    onHideCustomView();
                    return;
                }
                WebFragment.this.customView = view;
                WebFragment.this.isCustomViewShowing = true;
                // The current flags are saved before the full-screen flags are set; swapping these
                // steps would save the full-screen state and onHideCustomView could not restore
                // the window.
                WebFragment.this.savedSystemUiVisibility = WebFragment.this.getActivity().getWindow().getDecorView().getSystemUiVisibility();
                WebFragment.this.customViewCallback = callback;
                WebFragment.this.customView.setBackgroundColor(Color.rgb(0, 0, 0));
                ((FrameLayout) WebFragment.this.getActivity().getWindow().getDecorView()).addView(WebFragment.this.customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                WebFragment.this.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                // While the video is full screen, loadDataInBackground gets false and the web
                // footer is hidden; onHideCustomView passes true and shows the footer again.
                WebFragment.this.rootActivity.loadDataInBackground(false);
                WebFragment.this.rootLayout.findViewById(R.id.web_footer).setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                // Removes the view, restores the saved flags and tells the WebView the view is
                // gone, then clears both references so a following show starts from an empty
                // state.
                if (WebFragment.this.isCustomViewShowing) {
                    ((FrameLayout) WebFragment.this.getActivity().getWindow().getDecorView()).removeView(WebFragment.this.customView);
                    WebFragment.this.customView = null;
                    WebFragment.this.getActivity().getWindow().getDecorView().setSystemUiVisibility(WebFragment.this.savedSystemUiVisibility);
                    WebFragment.this.customViewCallback.onCustomViewHidden();
                    WebFragment.this.customViewCallback = null;
                    WebFragment.this.rootActivity.loadDataInBackground(true);
                    WebFragment.this.rootLayout.findViewById(R.id.web_footer).setVisibility(View.VISIBLE);
                    WebFragment.this.isCustomViewShowing = false;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
                // With the isSanaioilApp flag the activity shows the chooser and keeps the
                // callback; otherwise the callback is parked in the static field and "open_file"
                // is requested, to be answered through onFileUriChosen. Returning true tells the
                // WebView the chooser request is being handled.
                if (WebFragment.this.rootActivity.isSanaioilApp) {
                    WebFragment.this.rootActivity.showFileChooser(view, callback, fileChooserParams);
                    WebFragment.this.onRequest(WebFragment.this.tag, "choose_file");
                } else {
                    WebFragment.this.fileChooserOpen = true;
                    WebFragment.fileUriCallback = callback;
                    WebFragment.this.onRequest(WebFragment.this.tag, "open_file");
                }
                return true;
            }
        });
        // Wide viewport with overview mode fits pages to the screen width; zoom is enabled but the
        // on-screen zoom controls are turned off further down.
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        String userAgent = this.webView.getSettings().getUserAgentString();
        // Appends a fixed token to the platform's default user agent, so pages loaded here can
        // tell this app's requests apart from a browser's.
        this.webView.getSettings().setUserAgentString(userAgent + " PalletApp");
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The bridge is prepared only when missing and is exposed to page scripts under the name
        // "android".
        if (this.scanHelper.getBridge() == null) {
            this.scanHelper.prepare();
        }
        this.webView.addJavascriptInterface(this.scanHelper.getBridge(), "android");
        this.webView.getSettings().setDisplayZoomControls(false);
        // Only before Android N is a geolocation database path set, pointing at a private
        // "localstorage" directory that is created when absent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File databaseDir = getActivity().getDir("localstorage", Context.MODE_PRIVATE);
            if (!databaseDir.exists()) {
                databaseDir.mkdirs();
            }
            this.webView.getSettings().setGeolocationDatabasePath(databaseDir.getPath());
        }
        this.webView.getSettings().setGeolocationEnabled(true);
        // Third-party cookies are accepted for this WebView only when the activity holds a cookie
        // manager.
        CookieManager cookieManager = this.rootActivity.cookieManager;
        if (cookieManager != null) {
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }
        // Cookies are read before the first load because appendQueryParams, used by the load
        // branches below, needs the queryParams that loadCookies fills.
        loadCookies();
        // A guest user on an API link page does not load moveUrl: ApiLinkTask fetches a URL and
        // passes it to applyMoveBundle with ACCESS set, so the load then happens there.
        if (this.isApiLink && this.rootActivity.isGuestUser) {
            new ApiLinkTask(getActivity(), new ApiLinkTask.ApiLinkListener() {
                @Override
                public void onStart(String msg) {
                }

                @Override
                public void onTimeout(String msg) {
                }

                @Override
                public void onLinkReceived(String url) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", url);
                    bundle.putString("ACCESS", "1");
                    WebFragment.this.applyMoveBundle(bundle);
                }

                @Override
                public void onCancel(String msg) {
                }

                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onFinish(String msg) {
                }
            }).execute();
        } else if (this.moveUrl != null && !this.moveUrl.equals("")) {
            // Load branches are tried in order: the pallet API URL gets the client id and secret
            // as headers; a store page with the biz store enabled gets the stored token header; a
            // special URL gets its token header; with addMembersParam the member number is
            // appended; anything else gets the placeholder replacement and session rewrite.
            if (this.moveUrl.equals(RootActivityImpl.apiConfig.getPalletApiUrl())) {
                String clientId = RootActivityImpl.apiConfig.getClientId();
                String clientSecret = RootActivityImpl.apiConfig.getClientSecret();
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Pallet-Client-Id", clientId);
                headers.put("X-Pallet-Client-Secret", clientSecret);
                this.webView.loadUrl(this.moveUrl, headers);
            } else if (RootActivityImpl.apiConfig.isBizStoreEnabled() && this.isStorePage) {
                String token = AppPreferences.getInstance(getContext()).getAuthToken(this.rootActivity.appId);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-BizPalletStore-Token", token);
                // When the stored token is empty, the session rewrite is applied to moveUrl first,
                // and the page still loads with the token header.
                if ("".equals(token)) {
                    applyUrlRewrite();
                }
                this.webView.loadUrl(this.moveUrl, headers);
            } else if (this.isExternalUrl) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Univa-Token", AppPreferences.getInstance(getContext()).getTokenUniva(this.rootActivity.appId));
                this.webView.loadUrl(this.moveUrl, headers);
            } else if (this.rootActivity.addMembersParam) {
                // The member number is zero-padded to seven digits, so 1234 becomes "0001234". A
                // URL with "?" and without "&members" gets "&members=0001234"; a URL without "?"
                // gets "?members=0001234".
                String memberNumberStr = String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNumber());
                if (this.moveUrl.contains("?") && !this.moveUrl.contains("&members")) {
                    this.moveUrl += "&members=" + memberNumberStr;
                } else if (!this.moveUrl.contains("?") && !this.moveUrl.contains("?members")) {
                    this.moveUrl += "?members=" + memberNumberStr;
                }
                this.moveUrl = appendQueryParams(this.moveUrl);
                this.webView.loadUrl(this.moveUrl);
            } else {
                // With the isSanaioilApp flag, the store query placeholder string from resources
                // is replaced by the member id before the session rewrite runs.
                if (this.rootActivity.isSanaioilApp && this.moveUrl.contains(getResources().getString(R.string.sanaioil_url_store_query))) {
                    String memberNumberID = this.rootActivity.getMemberId();
                    this.moveUrl = this.moveUrl.replace(getResources().getString(R.string.sanaioil_url_store_query), memberNumberID);
                }
                applyUrlRewrite();
                this.moveUrl = appendQueryParams(this.moveUrl);
                this.webView.loadUrl(this.moveUrl);
            }
        }
        this.webView.setScrollContainer(true);
        // Footer layout: a settings page hides the footer; a custom margin hides it and gives the
        // WebView a bottom margin of 220 times the touch scale, so 330 px at 1.5; a disabled
        // footer is hidden and the method returns before any button images are set.
        if (this.isSettingPage) {
            ((LinearLayout) this.rootLayout.findViewById(R.id.web_footer)).setVisibility(View.GONE);
        } else if (this.hasCustomMargin) {
            LinearLayout footer = this.rootLayout.findViewById(R.id.web_footer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.bottomMargin = (int) (this.rootActivity.getTouchScaleZ() * 220.0f);
            footer.setVisibility(View.GONE);
            this.webView.setLayoutParams(params);
        } else if (!this.isSettingPage) {
            if (!RootActivityImpl.appSettings.isWebFooterEnabled()) {
                ((LinearLayout) this.rootLayout.findViewById(R.id.web_footer)).setVisibility(View.GONE);
                return;
            }
            setButtonImage((ImageButton) this.webFrame.findViewById(R.id.imageButton1), "web/homepage_controll_back.png", "web/homepage_controll_back_disabled.png");
            setButtonImage((ImageButton) this.webFrame.findViewById(R.id.imageButton2), "web/homepage_controll_next.png", "web/homepage_controll_next_disabled.png");
            ImageButton openOrReloadButton = this.webFrame.findViewById(R.id.imageButton3);
            // In external mode the third button opens the current page outside and the fourth
            // reloads; otherwise the third reloads and the fourth is hidden but still takes up its
            // space.
            if (RootActivityImpl.webConfig.isExternalMode()) {
                setButtonImage(openOrReloadButton, "web/homepage_controll_out.png", "");
            } else {
                setButtonImage(openOrReloadButton, "web/homepage_controll_reload.png", "");
            }
            ImageButton reloadButton = this.webFrame.findViewById(R.id.imageButton4);
            if (RootActivityImpl.webConfig.isExternalMode()) {
                setButtonImage(reloadButton, "web/homepage_controll_reload.png", "");
            } else {
                reloadButton.setVisibility(View.INVISIBLE);
            }
            // Both sizes are dp values converted for this screen and multiplied by the touch
            // scale. At density 2 and scale 1 the height is 100 px and the margin 30 px, so a base
            // margin of 150 gives a bottom margin of 120.
            if (this.useLargeFooter) {
                LinearLayout footer = this.rootLayout.findViewById(R.id.web_footer);
                int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, this.resources.getDisplayMetrics()) * this.rootActivity.getTouchScaleZ());
                int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, this.resources.getDisplayMetrics()) * this.rootActivity.getTouchScaleZ());
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.height = height;
                params2.bottomMargin = ((int) this.rootActivity.rootBase.getMarginBase()) - margin;
                footer.setLayoutParams(params2);
                return;
            }
            LinearLayout footer = this.rootLayout.findViewById(R.id.web_footer);
            int height2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, this.resources.getDisplayMetrics()) * this.rootActivity.getTouchScaleZ());
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.height = height2;
            footer.setLayoutParams(params3);
        }
    }

    /**
     * Null-safe presence check; only the key matters, so a key stored with the value false still
     * counts as set.
     */
    private boolean hasBundleKey(Bundle bundle, String key) {
        return bundle != null && bundle.containsKey(key);
    }

    private void onBackClicked(View v) {
        this.webView.goBack();
    }

    private void onForwardClicked(View v) {
        this.webView.goForward();
    }

    /**
     * In external mode the page currently shown, which can differ from moveUrl after in-page
     * navigation, is handed to an external viewer.
     */
    private void onOpenOrReloadClicked(View v) {
        if (RootActivityImpl.webConfig.isExternalMode()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.webView.getUrl())));
        } else {
            this.webView.reload();
        }
    }

    private void onReloadClicked(View v) {
        this.webView.reload();
    }

    /**
     * A null or empty package opens the store front page in a browser; otherwise the market:
     * scheme is tried first and, when no app handles it, the store's web page for that package.
     */
    private void openMarket(String packageName) {
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store")));
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Runs only when trackedParams has entries; the cookie string for moveUrl is split on ";" and
     * each trimmed "name=value" part goes to storeCookieParam.
     */
    private void loadCookies() {
        Map<String, Object> map = RootActivityImpl.appSettings.trackedParams;
        if (map != null && !map.isEmpty()) {
            String cookies = this.rootActivity.cookieManager.getCookie(this.moveUrl);
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    storeCookieParam(cookie.trim());
                }
            }
        }
    }

    // Replaces query values of tracked URLs with the values captured from cookies.
    private String appendQueryParams(String url) {
        Map<String, Object> map = this.queryParams;
        if (map == null || map.isEmpty()) {
            return url;
        }
        // Stops at the first tracked entry whose value appears in the URL; if none does, or the
        // URL has no "?", the URL is returned unchanged.
        Iterator<String> iterator = RootActivityImpl.appSettings.trackedParams.keySet().iterator();
        boolean isParamContained = false;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            String key = iterator.next();
            String value = (String) RootActivityImpl.appSettings.trackedParams.get(key);
            if (value != null && url.contains(value)) {
                isParamContained = true;
                break;
            }
        }
        if (!isParamContained) {
            return url;
        }
        if (url.contains("?")) {
            String[] parts = url.split("\\?");
            // isValidQueryPair rejects a URL whose part after "?" is missing or empty, for example
            // one ending in "?", since split drops trailing empty strings.
            if (!isValidQueryPair(parts)) {
                return url;
            }
            Map<String, Object> uriParams = parseQuery(parts[1]);
            if (uriParams == null) {
                return url;
            }
            if (uriParams.isEmpty()) {
                return url;
            }
            // Only keys already present in the URL are replaced; cookie values for keys the URL
            // lacks are not added. With queryParams sid to "abc", "p?sid=old&n=1" gets sid set to
            // "abc" and keeps n.
            for (String key : this.queryParams.keySet()) {
                Log.d("Key: ", key);
                Log.d("Value: ", (String) this.queryParams.get(key));
                if (uriParams.containsKey(key)) {
                    Object obj = this.queryParams.get(key);
                    Objects.requireNonNull(obj);
                    uriParams.put(key, obj);
                }
            }
            // The query is rebuilt from the HashMap, so parameter order can change, and any text
            // after a second "?" is dropped because only parts[0] and parts[1] are used.
            url = parts[0] + "?";
            boolean isFirst = true;
            String additionalPart = "";
            for (String key : uriParams.keySet()) {
                if (isFirst) {
                    additionalPart = String.format("%s=%s", key, uriParams.get(key));
                } else {
                    additionalPart = String.format("%s&%s=%s", additionalPart, key, uriParams.get(key));
                }
                isFirst = false;
            }
            url = url + additionalPart;
        }
        return url;
    }

    /**
     * Wires the four footer buttons to back, forward, open-or-reload and reload; it must run after
     * setupWebView has assigned webFrame.
     */
    private void setupNavigationButtons() {
        ((ImageButton) this.webFrame.findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                WebFragment.this.onBackClicked(view);
            }
        });
        ((ImageButton) this.webFrame.findViewById(R.id.imageButton2)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                WebFragment.this.onForwardClicked(view);
            }
        });
        ((ImageButton) this.webFrame.findViewById(R.id.imageButton3)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                WebFragment.this.onOpenOrReloadClicked(view);
            }
        });
        ((ImageButton) this.webFrame.findViewById(R.id.imageButton4)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                WebFragment.this.onReloadClicked(view);
            }
        });
    }

    /**
     * Clears the title state first; with no title data it only calls loadDataInBackground(true).
     * With data, the title from the data is applied, except that with the isSanaioilApp flag the
     * URL is matched against resource paths joined to the web base URL.
     */
    private void updateNavigationTitle(String url) {
        this.rootActivity.navigationController.clearTitleState();
        if (this.navigationTitleData != null) {
            if (this.rootActivity.isSanaioilApp) {
                String urlLogin = BitmapScaler.joinUrl(this.resources.getString(R.string.sanaioil_web_base_url), this.resources.getString(R.string.sanaioil_url_login));
                String urlForgotPass = BitmapScaler.joinUrl(this.resources.getString(R.string.sanaioil_web_base_url), this.resources.getString(R.string.sanaioil_url_forgotpass));
                String urlMyShop = BitmapScaler.joinUrl(this.resources.getString(R.string.sanaioil_web_base_url), this.resources.getString(R.string.sanaioil_url_myshop));
                String urlMyPage = BitmapScaler.joinUrl(this.resources.getString(R.string.sanaioil_web_base_url), this.resources.getString(R.string.sanaioil_url_mypage));
                String urlStoreSearch = BitmapScaler.joinUrl(this.resources.getString(R.string.sanaioil_web_base_url), this.resources.getString(R.string.sanaioil_url_store_search));
                // A URL containing the login path skips every special case and gets the data's own
                // title.
                if (!url.contains(urlLogin)) {
                    // The forgot-password title is shown but not stored, while the my-shop title
                    // is written into navigationTitleData so later calls keep showing it.
                    if (url.contains(urlForgotPass)) {
                        String title = this.resources.getString(R.string.sanaioil_forgot_password_title_text);
                        this.rootActivity.navigationController.setTitle(title, this.navigationTitleData.textSize, this.navigationTitleData.textColor, this.navigationTitleData.isBold);
                        return;
                    } else if (url.contains(urlMyShop)) {
                        this.navigationTitleData.titleText = this.resources.getString(R.string.sanaioil_myshop_register_title_text);
                        this.rootActivity.navigationController.setTitle(this.navigationTitleData.titleText, this.navigationTitleData.textSize, this.navigationTitleData.textColor, this.navigationTitleData.isBold);
                        return;
                    } else if (url.contains(urlMyPage) || url.contains(urlStoreSearch)) {
                        this.navigationTitleData = null;
                        this.removeNavigationLr = false;
                        this.rootActivity.loadDataInBackground(true);
                        this.rootActivity.navigationController.setLeftVisibility(0);
                        this.rootActivity.navigationController.setRightVisibility(0);
                        this.rootActivity.navigationController.setLeftAction(2);
                        this.rootActivity.navigationController.setRightAction(2);
                        return;
                    }
                }
                this.rootActivity.navigationController.setTitle(this.navigationTitleData.titleText, this.navigationTitleData.textSize, this.navigationTitleData.textColor, this.navigationTitleData.isBold);
                return;
            }
            this.rootActivity.navigationController.setTitle(this.navigationTitleData.titleText, this.navigationTitleData.textSize, this.navigationTitleData.textColor, this.navigationTitleData.isBold);
            return;
        }
        this.rootActivity.loadDataInBackground(true);
    }

    /**
     * Only URLs that BitmapScaler.isSessionUrl accepts are rewritten; others come back as the same
     * string, which handleUrl uses to decide whether to reload.
     */
    private String resolveUrl(String url) {
        return BitmapScaler.isSessionUrl(url) ? BitmapScaler.rewriteUrl(this.rootActivity, url) : url;
    }

    /**
     * Keeps only tracked names: "sid=abc" with sid tracked stores sid to "abc". A part without "="
     * or with an empty side, such as "sid=", is ignored, and "a=b=c" keeps "b". A matching cookie
     * creates queryParams if it is still null.
     */
    private void storeCookieParam(String cookie) {
        if (cookie != null && !cookie.isEmpty()) {
            if (!cookie.contains("=")) {
                return;
            }
            String[] kv = cookie.split("=");
            if (!isValidQueryPair(kv)) {
                return;
            }
            String key = kv[0];
            String value = kv[1];
            for (String field : RootActivityImpl.appSettings.trackedParams.keySet()) {
                if (field.equals(key)) {
                    if (this.queryParams == null) {
                        this.queryParams = new HashMap<>();
                    }
                    this.queryParams.put(field, value);
                }
            }
        }
    }

    /**
     * Substring match against each configured entry, so any URL containing an entry hides the
     * footer; an entry that cannot be read as a string is logged and skipped.
     */
    private boolean isFooterHiddenUrl(String url) {
        JSONArray hiddenUrls = RootActivityImpl.appSettings.footerHiddenUrls;
        if (hiddenUrls != null && hiddenUrls.length() > 0) {
            for (int i = 0; i < RootActivityImpl.appSettings.footerHiddenUrls.length(); i++) {
                try {
                    if (url.contains(RootActivityImpl.appSettings.footerHiddenUrls.getString(i))) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * A single element, meaning no "=" or an empty value, is rejected, and so is an empty key;
     * otherwise the value at index 1 must be non-empty.
     */
    private boolean isValidQueryPair(String[] kv) {
        if (1 == kv.length) {
            return false;
        }
        if (kv[0] == null || kv[0].isEmpty()) {
            return false;
        }
        return 1 >= kv.length || (kv[1] != null && !kv[1].isEmpty());
    }

    /**
     * Clears the stored user id for this app before asking the activity to move to the member
     * screen.
     */
    @Override
    public void onMoveMember() {
        RootActivityImpl activity = this.rootActivity;
        if (activity != null) {
            AppPreferences.getInstance(activity).setUserId(this.rootActivity.appId, "");
            this.rootActivity.onMoveRequest(this.tag, "move_member", null);
        }
    }

    /**
     * Answers both the static array callback and the single-Uri callback, then clears both, so
     * only the first call after a chooser opens delivers anything.
     */
    public void onFileUriChosen(Uri uri) {
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            currentWebView.requestFocus();
        }
        ValueCallback<Uri[]> uriArrayCallback = fileUriCallback;
        if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(new Uri[]{uri});
        }
        ValueCallback<Uri> uriCallback = this.pendingUriCallback;
        if (uriCallback != null) {
            uriCallback.onReceiveValue(uri);
        }
        this.pendingUriCallback = null;
        fileUriCallback = null;
    }

    /**
     * Focus returns to the WebView before the result is delivered; an exception from the callback
     * is swallowed.
     */
    public void onFilePathChosen(String filePath, Uri uri) {
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            currentWebView.requestFocus();
        }
        try {
            if (filePathCallback != null) {
                if (filePath != null) {
                    filePathCallback.onReceiveValue(new String[]{filePath});
                } else {
                    filePathCallback.onReceiveValue(new String[0]);
                }
            }
            filePathCallback = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes the number to the SMS screen with a flag marking that the request came from the web
     * page.
     */
    @Override
    public void onSmsRequested(String mobileNumber) {
        RootActivityImpl activity = this.rootActivity;
        if (activity != null) {
            Bundle args = new Bundle();
            args.putBoolean("IS_COME_FROM_WEB", true);
            args.putString("API_SMS_PARAM", mobileNumber);
            activity.onMoveRequest(this.tag, "move_sanaioil_sms_tel", args);
        }
    }

    /**
     * With the isSanaioilApp flag, a user status API request carrying the seven-digit member
     * number is sent instead of moving home, with a response tag naming the follow-up handler and
     * the loading dialog shown.
     */
    @Override
    public void onHomeRequested() {
        RootActivityImpl activity = this.rootActivity;
        if (activity != null) {
            if (activity.isSanaioilApp) {
                activity.showLoadingDialog(true);
                Bundle bun = new Bundle();
                bun.putString("mobile_number", String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNumber()));
                bun.putString("response_tag", "request_sanaioil_api_user_status_success_check_store");
                sendRequest("", "request_sanaioil_api_user_status", bun);
                return;
            }
            activity.onMoveRequest(this.tag, "move_home", null);
        }
    }

    public String getMoveUrl() {
        return this.moveUrl;
    }

    public void goBack() {
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            currentWebView.goBack();
        }
    }

    /**
     * False while the WebView does not exist, before setup or after onDestroy.
     */
    public boolean canGoBack() {
        WebView currentWebView = this.webView;
        return currentWebView != null && currentWebView.canGoBack();
    }

    /**
     * Does nothing when scanHelper is null; otherwise it clears isWaitingScan before handing the
     * code and value to the helper.
     */
    public void sendBiometricResult(String code, Object value) {
        ScanHelper helper = this.scanHelper;
        if (helper != null) {
            this.isWaitingScan = false;
            helper.deliverResult(code, value);
        }
    }

    /**
     * Evaluates the helper's stored script once and then empties it, so the same script is not run
     * again by a later result or by onResume.
     */
    public void runPendingScript() {
        if (!TextUtils.isEmpty(this.scanHelper.getPendingScript())) {
            this.webView.evaluateJavascript(this.scanHelper.getPendingScript(), null);
            this.scanHelper.setPendingScript("");
        }
    }

    /**
     * Fields are prefilled from preferences keyed by the host and by host plus "_password". On OK,
     * only changed values are stored, the account synchronously and the password through the async
     * writer, before the handler proceeds with the entered values.
     */
    public void showAuthDialog(final String host, final HttpAuthCallback callback) {
        String title = getResources().getString(R.string.dialog_request_auth_title);
        String ok = getResources().getString(R.string.dialog_request_auth_button_ok);
        String cancel = getResources().getString(R.string.dialog_request_auth_button_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(null);
        final String savedAccount = AppPreferences.getInstance(getContext()).getStringAt(host);
        final String savedPassword = AppPreferences.getInstance(getContext()).getTextAt(host + "_password");
        View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_auth_web, null);
        final EditText accountEdit = dialogLayout.findViewById(R.id.account_edit);
        accountEdit.setText(savedAccount);
        final EditText passwordEdit = dialogLayout.findViewById(R.id.password_edit);
        passwordEdit.setText(savedPassword);
        builder.setView(dialogLayout);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputAccountEdit = accountEdit.getText().toString();
                String inputPasswordEdit = passwordEdit.getText().toString();
                if (!inputAccountEdit.equals(savedAccount)) {
                    AppPreferences.getInstance(WebFragment.this.getContext()).storeRawValue(host, inputAccountEdit);
                }
                if (!inputPasswordEdit.equals(savedPassword)) {
                    AppPreferences.getInstance(WebFragment.this.getContext()).storeRawValueAsync(host + "_password", inputPasswordEdit);
                }
                callback.proceed(inputAccountEdit, inputPasswordEdit);
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The first call after a scan screen opened is consumed only to clear isWaitingScan, so the
     * scan's return does not reload the page.
     */
    public void applyMoveBundle(Bundle args) {
        if (this.isWaitingScan) {
            this.isWaitingScan = false;
            return;
        }
        if (args.containsKey("MOVE_URL")) {
            this.moveUrl = args.getString("MOVE_URL");
        }
        if (args.containsKey("ACCESS")) {
            this.hasAccessFlag = true;
        }
        // Navigation state comes from the bundle: IS_REMOVE_NAVIGATION_LR sets the left side to
        // visibility 3 and action 4, otherwise both sides are reset to visibility 0 and action 2.
        SyncManager.getInstance(this.rootActivity).refresh();
        this.removeNavigationLr = args.getBoolean("IS_REMOVE_NAVIGATION_LR", false);
        if (this.removeNavigationLr) {
            if (this.rootActivity.navigationController != null) {
                this.rootActivity.navigationController.setLeftVisibility(3);
                this.rootActivity.navigationController.setLeftAction(4);
            }
        } else if (this.rootActivity.navigationController != null) {
            this.rootActivity.navigationController.setLeftVisibility(0);
            this.rootActivity.navigationController.setRightVisibility(0);
            this.rootActivity.navigationController.setLeftAction(2);
            this.rootActivity.navigationController.setRightAction(2);
        }
        // overrideBackKey is taken from the bundle here and applied by updateBackPressCallback at
        // the end of this method.
        this.rootActivity.overrideBackKey = args.getBoolean("IS_OVERRIDE_BACKKEY_EVENT", false);
        this.useNavigationTitle = hasBundleKey(args, "IS_USE_NAVIGATION_TITLE_TEXT");
        if (this.useNavigationTitle) {
            this.navigationTitleData = (NavigationTitle) args.getSerializable("NAVIGATION_TITLE_DATA");
            updateNavigationTitle(this.moveUrl);
        } else {
            this.rootActivity.loadDataInBackground(true);
        }
        if (this.moveUrl != null) {
            if (!this.moveUrl.equals("")) {
                if (this.moveUrl.equals(RootActivityImpl.apiConfig.getPalletApiUrl())) {
                    String clientId = RootActivityImpl.apiConfig.getClientId();
                    String clientSecret = RootActivityImpl.apiConfig.getClientSecret();
                    Map<String, String> headers = new HashMap<>();
                    headers.put("X-Pallet-Client-Id", clientId);
                    headers.put("X-Pallet-Client-Secret", clientSecret);
                    this.webView.loadUrl(this.moveUrl, headers);
                } else {
                    // When an earlier applyUrlRewrite stored a session prefix and the new URL
                    // contains it, the member number is appended instead of rewriting: "x" becomes
                    // "x?members=0001234" and "x?a=1" becomes "x?a=1&members=0001234".
                    if (this.sessionUrlPrefix != null && this.moveUrl.contains(this.sessionUrlPrefix)) {
                        String memberNumberStr = String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNumber());
                        this.moveUrl += (this.moveUrl.contains("?") ? "&" : "?") + "members=" + memberNumberStr;
                    } else {
                        if (this.rootActivity.isSanaioilApp && this.moveUrl.contains(getResources().getString(R.string.sanaioil_url_store_query))) {
                            String memberNumberID = this.rootActivity.getMemberId();
                            this.moveUrl = this.moveUrl.replace(getResources().getString(R.string.sanaioil_url_store_query), memberNumberID);
                        }
                        applyUrlRewrite();
                    }
                    this.moveUrl = appendQueryParams(this.moveUrl);
                    // The loading dialog opened here is closed by onPageFinished, and the stored
                    // client is reinstalled before the load.
                    this.rootActivity.showLoadingDialog(true);
                    this.webView.setWebViewClient(this.webViewClient);
                    this.webView.loadUrl(this.moveUrl);
                }
            }
        }
        this.webView.setScrollContainer(true);
        updateBackPressCallback();
    }

    /**
     * Forwards a left navigation tap to the fragment named "NavigationFragment" with the value 1,
     * but only when a common callback is attached.
     */
    @Override
    public void onNavigationLeft() {
        AbstractCommonFragment.CommonFragmentCallback callback = this.commonCallback;
        if (callback != null) {
            callback.sendRequest("NavigationFragment", "navigation_left", 1);
        }
    }

    /**
     * Ignored unless store mode is on; the prompt is posted to the UI thread because
     * BiometricPrompt must be shown from there.
     */
    @Override
    public void onBiometricRequested() {
        if (RootActivityImpl.appSettings.isStoreMode()) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebFragment.this.showBiometricPrompt();
                }
            });
        }
    }

    /**
     * isWaitingScan is set before moving so that the bundle returning from the scan screen is
     * swallowed by applyMoveBundle and footer updates pause meanwhile.
     */
    @Override
    public void onQrCodeRequested() {
        if (this.commonCallback != null) {
            this.isWaitingScan = true;
            Bundle bundle = new Bundle();
            bundle.putString("OMISE_MESSAGE", ScanHelper.qrMessage);
            this.commonCallback.onMoveRequest(this.tag, "move_qrcode", bundle);
        }
    }

    /**
     * The back-press callback is registered once the activity exists, using overrideBackKey as set
     * in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateBackPressCallback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tag = "WebFragment";
        this.rootActivity = (RootActivityImpl) getActivity();
        this.resources = getActivity().getResources();
        this.rootActivity.showLoadingDialog(true);
        Bundle bundle = getArguments();
        this.moveUrl = "";
        if (hasBundleKey(bundle, "MOVE_URL")) {
            this.moveUrl = bundle.getString("MOVE_URL", "");
        }
        this.moveUrl = this.moveUrl.contains("http") ? this.moveUrl : "https://" + this.moveUrl;
        this.initialUrl = this.moveUrl;
        // The timeline-howto flag is also set by a URL containing that portal host, but only the
        // IS_TIMELINE_HOWTO argument turns the page into a settings page below.
        if (this.moveUrl.contains("members.portal.example") || (bundle != null && bundle.getBoolean("IS_TIMELINE_HOWTO", false))) {
            this.isTimelineHowto = true;
        }
        this.isShake = hasBundleKey(bundle, "IS_SHAKE");
        this.isApiLink = hasBundleKey(bundle, "IS_APILINK");
        this.hasAccessFlag = hasBundleKey(bundle, "ACCESS");
        this.isRegister = hasBundleKey(bundle, "REGIST");
        this.isMoveShop = hasBundleKey(bundle, "MOVE_SHOP");
        this.isSettingPage = hasBundleKey(bundle, "SETTING");
        if (!this.isSettingPage && bundle != null && bundle.getBoolean("IS_TIMELINE_HOWTO", false)) {
            this.isSettingPage = true;
        }
        // Both footer variants apply only when the web footer is enabled and this is not a
        // settings page.
        if (RootActivityImpl.appSettings.isWebFooterEnabled()) {
            if (RootActivityImpl.appSettings.hideWebFooter && !this.isSettingPage) {
                this.hasCustomMargin = true;
            }
            if ((RootActivityImpl.appSettings.raiseWebFooter || this.rootActivity.isGuestUser) && !this.isSettingPage) {
                this.useLargeFooter = true;
            }
        }
        if (bundle != null) {
            this.rootActivity.overrideBackKey = bundle.getBoolean("IS_OVERRIDE_BACKKEY_EVENT", false);
            this.removeNavigationLr = bundle.getBoolean("IS_REMOVE_NAVIGATION_LR", false);
        }
        this.useNavigationTitle = hasBundleKey(bundle, "IS_USE_NAVIGATION_TITLE_TEXT");
        if (this.useNavigationTitle && bundle != null) {
            this.navigationTitleData = (NavigationTitle) bundle.getSerializable("NAVIGATION_TITLE_DATA");
        }
        // queryParams is cleared so values from an earlier use of this instance do not feed
        // appendQueryParams.
        Map<String, Object> map = this.queryParams;
        if (map != null) {
            map.clear();
        }
        // scanHelper must exist before setupWebView, which prepares its bridge, and before
        // onResume, which reads its pending script.
        this.scanHelper = new ScanHelper();
        this.scanHelper.setListener(this);
        SyncManager.getInstance(this.rootActivity).refresh();
        // Retention is reported only when a user id is stored, using initialUrl rather than any
        // rewritten URL.
        String userId = AppPreferences.getInstance(getContext()).getUserId(this.rootActivity.appId);
        if (!TextUtils.isEmpty(userId)) {
            RetentionApi.INSTANCE.reportWebviewRetention(getContext(), this.rootActivity.appId, userId, this.initialUrl);
        }
    }

    /**
     * The layout is inflated and the setup thread started only while no WebView exists; otherwise
     * the same rootLayout is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.webView == null) {
            this.rootLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_web, null);
            this.rootActivity = (RootActivityImpl) getActivity();
            this.resources = getActivity().getResources();
            new Thread(this).start();
        }
        return this.rootLayout;
    }

    /**
     * Loading is stopped and the clients are detached before the WebView is removed from its
     * parent and destroyed, so no client callbacks reach this fragment during teardown; the field
     * is then nulled for the null checks elsewhere.
     */
    @Override
    public void onDestroy() {
        if (this.useNavigationTitle) {
            this.navigationTitleData = null;
            this.useNavigationTitle = false;
        }
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            currentWebView.stopLoading();
            this.webView.setWebViewClient(null);
            this.webView.setWebChromeClient(null);
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }
            this.webView.destroy();
            this.webView = null;
        }
        OnBackPressedCallback onBackPressedCallback = this.backPressedCallback;
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
        }
        super.onDestroy();
    }

    /**
     * Pauses the WebView, switches the activity to full screen, reports a null page to SyncManager
     * and flushes cookies so they are written to storage while the page is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.useNavigationTitle) {
            this.rootActivity.navigationController.clearTitleState();
        }
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            currentWebView.onPause();
        }
        RootActivityImpl activity = this.rootActivity;
        if (activity != null) {
            activity.setFullScreen(true);
            SyncManager.getInstance(this.rootActivity).syncPage(null, true, false);
        }
        if (activity != null) {
            CookieManager cookieManager = activity.cookieManager;
            if (cookieManager != null) {
                cookieManager.flush();
            }
        }
    }

    /**
     * Resumes the WebView and runs any script left by a scan or biometric flow, then rebuilds the
     * navigation and footer state from the current flags and answers a geolocation prompt left
     * open during the permission dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            currentWebView.onResume();
            if (!TextUtils.isEmpty(this.scanHelper.getPendingScript())) {
                this.webView.evaluateJavascript(this.scanHelper.getPendingScript(), null);
                this.scanHelper.setPendingScript("");
            }
        }
        RootActivityImpl activity = this.rootActivity;
        if (activity != null) {
            activity.setFullScreen(false);
            this.rootActivity.clearPendingFlag();
            this.isWaitingScan = false;
            // setupWebView reads both flags when it chooses request headers; they are based on
            // moveUrl, not on the page currently shown.
            this.isStorePage = isStoreUrl();
            this.isExternalUrl = isSpecialUrl(this.moveUrl);
            NavigationController navigationController = this.rootActivity.navigationController;
            if (navigationController != null) {
                this.navigationIndex = -1;
                // Visibility 1 is used for access, store, register and timeline-howto pages, and 0
                // for other pages; the action is a navigation slot when one is set, else 4 for
                // register pages and 2 otherwise.
                if (this.hasAccessFlag || this.isStorePage || this.isRegister || this.isTimelineHowto) {
                    navigationController.setLeftVisibility(1);
                    this.rootActivity.navigationController.setRightVisibility(1);
                } else {
                    navigationController.setLeftVisibility(0);
                    this.rootActivity.navigationController.setRightVisibility(0);
                }
                int slot = this.navigationSlot;
                if (slot >= 0) {
                    this.rootActivity.navigationController.setLeftSlot(slot, NavigationFragment.RIGHT);
                    this.rootActivity.navigationController.setRightSlot(this.navigationSlot, NavigationFragment.RIGHT);
                } else if (this.isRegister) {
                    this.rootActivity.navigationController.setLeftAction(4);
                    this.rootActivity.navigationController.setRightAction(4);
                } else {
                    this.rootActivity.navigationController.setLeftAction(2);
                    this.rootActivity.navigationController.setRightAction(2);
                }
            }
            // The later blocks override in order, so the last matching one decides: for a
            // move-shop page with the back setting off, the left action ends as 4 rather than 5.
            if (activity.isGnoteApp && activity.isStampMode) {
                this.rootActivity.navigationController.setLeftVisibility(1);
                this.rootActivity.navigationController.setRightVisibility(1);
                this.rootActivity.navigationController.setLeftAction(4);
            }
            if (this.isMoveShop) {
                this.rootActivity.navigationController.setLeftVisibility(3);
                this.rootActivity.navigationController.setLeftAction(5);
                this.rootActivity.navigationController.setRightAction(6);
            }
            if (!RootActivityImpl.appSettings.isNavigationBackEnabled() && this.rootActivity.navigationController != null) {
                this.rootActivity.navigationController.setLeftAction(4);
            }
            if (this.removeNavigationLr && this.rootActivity.navigationController != null) {
                this.rootActivity.navigationController.setLeftVisibility(3);
                this.rootActivity.navigationController.setLeftAction(4);
            }
            if (this.useNavigationTitle) {
                updateNavigationTitle(this.moveUrl);
            }
            // When the footer is enabled, a large or custom-margin footer always passes true to
            // setFragmentVisible; otherwise the URL check decides, and with that check off the
            // footer is left as it is and false is passed.
            if (activity.rootBase != null) {
                activity.showNavigationFooter("WEB," + this.moveUrl, null);
                if (RootActivityImpl.appSettings.isWebFooterEnabled()) {
                    if (this.useLargeFooter || this.hasCustomMargin) {
                        this.rootActivity.setFragmentVisible(true);
                    } else {
                        boolean hideFooter = false;
                        if (RootActivityImpl.appSettings.isFooterUrlCheckEnabled()) {
                            hideFooter = isFooterHiddenUrl(this.moveUrl);
                            this.rootLayout.findViewById(R.id.web_footer).setVisibility(hideFooter ? View.GONE : View.VISIBLE);
                        }
                        this.rootActivity.setFragmentVisible(hideFooter);
                    }
                } else {
                    this.rootActivity.setFragmentVisible(false);
                }
            }
            if (this.webView != null) {
                SyncManager.getInstance(this.rootActivity).syncPage(this.webView.getUrl(), false, false);
            }
            // Answers the geolocation prompt that waited for the runtime permission dialog.
            if (this.isLocationPermissionPending) {
                // The pending flag is cleared before the check, and the callback gets a grant or a
                // denial depending on whether fine location is now held; it is then dropped so it
                // is answered once.
                this.isLocationPermissionPending = false;
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                if (RootActivityImpl.hasAllPermissions(this.rootActivity, permissions)) {
                    if (this.geoCallback != null) {
                        this.geoCallback.invoke(this.geoOrigin, true, false);
                    }
                } else if (this.geoCallback != null) {
                    this.geoCallback.invoke(this.geoOrigin, false, false);
                }
                this.geoCallback = null;
            }
            // A screen view is tracked on every resume under the homepage name from resources.
            AnalyticsTracker.trackScreen(this.rootActivity.getAnalytics(), getString(R.string.ga_homepage), getClass().getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on the thread started by onCreateView, waiting 400 ms unless the shake flag is set, and
     * then posts the view setup to the main looper; if the sleep is interrupted, the exception is
     * swallowed and setup is never posted.
     */
    @Override
    public void run() {
        try {
            if (this.isShake) {
                this.rootActivity.callRetryCount = 8;
            } else {
                Thread.sleep(400);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    WebFragment.this.setupWebView();
                    WebFragment.this.setupNavigationButtons();
                    WebFragment.this.rootActivity.showLoadingDialog(false);
                    if (!(WebFragment.this.rootActivity == null || WebFragment.this.rootActivity.navigationController == null)) {
                        // After setup, the title is applied when title data was given, otherwise
                        // loadDataInBackground(true) is called, and a "3" tag is sent for this
                        // screen.
                        if (WebFragment.this.useNavigationTitle) {
                            WebFragment.this.updateNavigationTitle(WebFragment.this.moveUrl);
                        } else {
                            WebFragment.this.rootActivity.loadDataInBackground(true);
                        }
                    }
                    WebFragment.this.sendTags(WebFragment.this.getActivity(), Arrays.asList("3"));
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Reloads the three session patterns from settings on each call and rewrites moveUrl when any
     * pattern matches or isSessionUrl accepts it; urlRewritten records that a rewrite happened.
     */
    public void applyUrlRewrite() {
        this.sessionUrlPrefix = RootActivityImpl.appSettings.getSessionPrefix();
        this.sessionUrlSuffix = RootActivityImpl.appSettings.getSessionSuffix();
        this.sessionUrlQuery = RootActivityImpl.appSettings.getSessionQuery();
        boolean isSessionUrl = BitmapScaler.isSessionUrl(this.moveUrl);
        if (BitmapScaler.matchesPrefix(this.moveUrl, this.sessionUrlPrefix) || BitmapScaler.matchesPrefix(this.moveUrl, this.sessionUrlSuffix) || BitmapScaler.matchesPrefix(this.moveUrl, this.sessionUrlQuery) || isSessionUrl) {
            this.urlRewritten = true;
            this.moveUrl = BitmapScaler.rewriteUrl(this.rootActivity, this.moveUrl);
        }
    }

    /**
     * Any earlier callback is removed first, so at most one is registered. With overrideBackKey
     * set, an enabled callback with an empty body is tied to this fragment's lifecycle, so back
     * presses are consumed and do nothing while it is registered.
     */
    public void updateBackPressCallback() {
        OnBackPressedCallback previousCallback = this.backPressedCallback;
        if (previousCallback != null) {
            previousCallback.remove();
        }
        if (this.rootActivity.overrideBackKey) {
            this.backPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                }
            };
            this.rootActivity.getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
            return;
        }
        OnBackPressedCallback onBackPressedCallback = this.backPressedCallback;
        if (onBackPressedCallback != null) {
            onBackPressedCallback.remove();
        }
    }

    /**
     * Substring match of the URL against each configured entry; a null list means no URL counts.
     */
    public boolean isSpecialUrl(String url) {
        JSONArray specialUrls = RootActivityImpl.webConfig.specialUrls;
        if (specialUrls != null) {
            int size = specialUrls.length();
            for (int i = 0; i < size; i++) {
                String entry = null;
                try {
                    entry = RootActivityImpl.webConfig.specialUrls.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (url.contains(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors onQrCodeRequested with the barcode message and target, setting isWaitingScan before
     * moving.
     */
    @Override
    public void onBarcodeRequested() {
        if (this.commonCallback != null) {
            this.isWaitingScan = true;
            Bundle bundle = new Bundle();
            bundle.putString("OMISE_MESSAGE", ScanHelper.barcodeMessage);
            this.commonCallback.onMoveRequest(this.tag, "move_barcode", bundle);
        }
    }

    /** The page shown is on the host of the page that the app opened. */
    @Override
    public boolean isAppPage() {
        // Compares hosts only: with moveUrl on "a.example", a shown page at another path on
        // "a.example" counts, but "b.a.example" does not, and a WebView with no URL gives false.
        String shown = this.webView.getUrl();
        String host = shown == null ? null : Uri.parse(shown).getHost();
        return host != null && this.moveUrl != null && host.equals(Uri.parse(this.moveUrl).getHost());
    }

    /**
     * True when moveUrl starts with any member prefix; the prefix list is fetched again for every
     * index. Otherwise it is true only for an exact match with the store URL while the biz store
     * is enabled.
     */
    public boolean isStoreUrl() {
        for (int i = 0; i < RootActivityImpl.apiConfig.getMemberPrefixes(getActivity()).size(); i++) {
            String prefix = RootActivityImpl.apiConfig.getMemberPrefixes(getActivity()).get(i);
            if (this.moveUrl.startsWith(prefix)) {
                return true;
            }
        }
        return this.moveUrl.equals(RootActivityImpl.apiConfig.getStoreUrl()) && RootActivityImpl.apiConfig.isBizStoreEnabled();
    }

    /**
     * showAuthDialog calls exactly one of these per button press, proceed with the entered account
     * and password or cancel.
     */
    public interface HttpAuthCallback {
        void cancel();

        void proceed(String username, String password);
    }
}
