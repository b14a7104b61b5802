/*
 * Shows one WebView that opens the home page, shrinks each page's favicon links after every load,
 * and shows page video fullscreen in a separate container. The WebChromeClient callbacks and
 * onBackPressed share mCustomView, mCustomViewCallback and mFullscreenContainer. A non-null
 * mCustomView means fullscreen is showing, and hiding it puts the WebView back as the content
 * view. Otherwise back steps through history, reloads the home page when there is none, or closes
 * the app when already on the home page.
 */
package com.melbemex.website;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class MainActivity extends Activity {

    private WebView mWebview;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mFullscreenContainer;
    private WebChromeClient mWebChromeClient;
    /**
     * onBackPressed matches against this with one trailing slash removed, so the slash is optional
     * in the loaded address.
     */
    private final String HOME_URL = "https://streamsite.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        mWebview = new WebView(this);
        
        // Cấu hình WebView
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// allow http media on https pages, block http scripts and frames
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Lets pages start audio or video without a tap first.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Giả lập User-Agent máy tính
        String desktopUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36";
        webSettings.setUserAgentString(desktopUserAgent);

        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Inject JS để ép favicon về kích thước 16x16
                String js = "(function() {" +
                        "var favicons = document.querySelectorAll('link[rel~=\"icon\"]');" +
                        "for (var i = 0; i < favicons.length; i++) {" +
                        "    favicons[i].setAttribute('sizes', '16x16');" +
                        "    favicons[i].style.width = '16px';" +
                        "    favicons[i].style.height = '16px';" +
                        "}" +
                        "})();";
                // Runs after each finished load and changes only the icon links present at that
                // moment; the null callback drops the script's result.
                mWebview.evaluateJavascript(js, null);
            }
        });

        mWebview.setWebChromeClient(mWebChromeClient = new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second fullscreen request while one is showing is refused at once through its
                // own callback, so the first view stays.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomViewCallback = callback;
                // A fresh container is built per fullscreen request, and setContentView detaches
                // the WebView from the window until onHideCustomView restores it.
                mFullscreenContainer = new FrameLayout(MainActivity.this);
                mFullscreenContainer.addView(mCustomView);
                setContentView(mFullscreenContainer);
            }

            @Override
            public void onHideCustomView() {
                if (mCustomView == null) return;
                
                // The view is removed and the state cleared before the page is told fullscreen
                // ended, so a new request from that callback starts from a clean state.
                mFullscreenContainer.removeView(mCustomView);
                mCustomView = null;
                mFullscreenContainer = null;
                mCustomViewCallback.onCustomViewHidden();
                setContentView(mWebview);
            }
        });

        mWebview.loadUrl(HOME_URL);
        setContentView(mWebview);
    }

    @Override
    public void onBackPressed() {
        // Back while a video is fullscreen only leaves fullscreen.
        if (mCustomView != null) {
            // Calls the client's handler directly so back runs the same teardown as the page
            // leaving fullscreen.
            mWebChromeClient.onHideCustomView();
            return;
        }
        String url = mWebview.getUrl();
        if (url != null && url.replaceAll("/$", "").equals(HOME_URL.replaceAll("/$", ""))) {
            // Nếu ở trang chủ mà nhấn back thì chuyển về chế độ nền của thiết bị
            moveTaskToBack(true);
            // Đóng hẳn ứng dụng
            finishAffinity();
            System.exit(0);
        } else {
            // When there is no history to go back to, back reloads the home page instead of
            // closing, so only back from the home page exits.
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                // Nếu không còn lịch sử để back thì tải trang chủ
                mWebview.loadUrl(HOME_URL);
            }
        }
    }
}
