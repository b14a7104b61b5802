/*
 * Robolectric tests that launch MainActivity from the package's launcher intent and check the
 * WebView it shows. Each test calls launch(), takes the activity's root view with content(), and
 * then drives the WebView's client callbacks or the back key through Robolectric shadows. No state
 * is shared between tests except the home URL.
 */
package com.melbemex.website;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import java.security.Permission;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected first page, and the address the back key treats as home; the slashless form is also
     * checked as home below.
     */
    private static final String HOME_URL = "https://streamsite.example/";

    /**
     * Resolves the launcher intent first, so the test fails if the manifest's launcher is not
     * MainActivity; setup() runs create, start and resume so the content view exists.
     */
    private static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * First child of android.R.id.content, which is either the WebView or the fullscreen container
     * that replaces it.
     */
    private static View content(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherStartsTheWebViewOnHome() throws Exception {
        MainActivity activity = launch();
        PackageManager pm = activity.getPackageManager();
        assertTrue(Arrays.asList(pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.INTERNET));
        assertEquals("Melbemex", activity.getString(R.string.app_name));
        assertEquals("Melbemex", activity.getTitle().toString());
        assertEquals(R.style.Theme_Melbemex, pm.getActivityInfo(activity.getComponentName(), 0).getThemeResource());
        assertFalse(activity.getActionBar().isShowing());

        WebView web = (WebView) content(activity);
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        // The regex requires a desktop Windows Chrome user agent; its unescaped dots match any
        // character.
        assertTrue(settings.getUserAgentString().matches("Mozilla/5.0 \\(Windows NT 10.0; Win64; x64\\).* Chrome/.*"));
        assertTrue(settings.supportZoom() && settings.getBuiltInZoomControls() && !settings.getDisplayZoomControls());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertTrue(settings.getAllowFileAccess() && settings.getAllowContentAccess());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        assertEquals(View.LAYER_TYPE_HARDWARE, web.getLayerType());
        assertEquals(HOME_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void everyFinishedPageGetsTheFaviconSizing() {
        WebView web = (WebView) content(launch());
        for (String url : new String[] {HOME_URL, HOME_URL + "watch"}) {
            // Resets the last evaluated script, so the assertions see only what onPageFinished
            // injects for this URL and not the previous page's script.
            web.evaluateJavascript("0", null);
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            String js = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue(js.contains("querySelectorAll('link[rel~=\"icon\"]')"));
            assertTrue(js.contains("setAttribute('sizes', '16x16')"));
            assertTrue(js.contains("style.width = '16px'") && js.contains("style.height = '16px'"));
        }
    }

    @Test
    public void fullscreenVideoSwapsTheContentAndBack() {
        MainActivity activity = launch();
        WebView web = (WebView) content(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Counts onCustomViewHidden calls: slot 0 for the first video's callback, slot 1 for the
        // second's.
        int[] hidden = new int[2];
        // Hiding when nothing is shown must leave the WebView in place.
        chrome.onHideCustomView();
        assertSame(web, content(activity));

        View video = new View(activity);
        chrome.onShowCustomView(video, () -> hidden[0]++);
        ViewGroup container = (ViewGroup) content(activity);
        assertSame(container, video.getParent());
        // A second show while one is active is refused: its callback fires at once, giving {0, 1},
        // and the container still holds only the first video.
        chrome.onShowCustomView(new View(activity), () -> hidden[1]++);
        assertArrayEquals(new int[] {0, 1}, hidden);
        assertSame(container, content(activity));
        assertEquals(1, container.getChildCount());

        // Hiding runs the first callback, detaches the video and puts the WebView back.
        chrome.onHideCustomView();
        assertArrayEquals(new int[] {1, 1}, hidden);
        assertNull(video.getParent());
        assertSame(web, content(activity));

        web.loadUrl(HOME_URL + "watch");
        chrome.onShowCustomView(video, () -> hidden[0]++);
        // Back during fullscreen only leaves fullscreen: no goBack and no new load.
        activity.onBackPressed();
        assertArrayEquals(new int[] {2, 1}, hidden);
        assertSame(web, content(activity));
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertEquals(HOME_URL + "watch", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backOffHomeGoesBackInHistoryOrLoadsHome() {
        MainActivity activity = launch();
        WebView web = (WebView) content(activity);
        ShadowWebView shadow = shadowOf(web);
        // Off the home page with two history entries, so back should use WebView history.
        web.loadUrl(HOME_URL + "watch");
        shadow.pushEntryToHistory(HOME_URL);
        shadow.pushEntryToHistory(HOME_URL + "watch");
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());

        web.loadUrl(HOME_URL + "watch");
        // With no history, back from a non-home page loads HOME_URL instead, and the activity
        // stays open.
        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(HOME_URL, shadow.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAtHomeWithOrWithoutSlashLeavesTheApp() {
        for (String url : new String[] {HOME_URL, "https://streamsite.example"}) {
            MainActivity activity = launch();
            ((WebView) content(activity)).loadUrl(url);
            int[] status = {-1};
            // The SecurityManager makes System.exit observable without stopping the JVM. Its empty
            // checkPermission lets every other check pass, including restoring the previous
            // manager.
            SecurityManager previous = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {}

                @Override
                public void checkExit(int code) {
                    status[0] = code;
                    // Throwing aborts the exit after its code has been recorded.
                    throw new SecurityException("exit");
                }
            });
            try {
                activity.onBackPressed();
                // Reached only if onBackPressed returns without calling System.exit.
                fail("no exit");
            } catch (SecurityException expected) {
            } finally {
                System.setSecurityManager(previous);
            }
            assertEquals(0, status[0]);
            // Leaving from home also moves the task to the back and finishes the activity before
            // exiting with status 0.
            assertTrue(shadowOf(activity).isTaskMovedToBack() && activity.isFinishing());
        }
    }
}
