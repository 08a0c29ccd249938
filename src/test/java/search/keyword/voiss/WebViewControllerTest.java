/*
 * Covers WebViewController, the in-app browser. It checks how the browser is reached through view
 * intents or a uri extra, and how typed text and in-page links become loads or hand-offs to other
 * apps. It also checks the back, forward, close and carrot buttons, full-screen video, the
 * progress bar, the location prompt and the menu. Each test builds a fresh activity and reads the
 * result from the ShadowWebView's last loaded URL. Typed text is submitted with an Enter key
 * event, so the address bar's key handling starts each load.
 */
package search.keyword.voiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {

    private WebViewController browser;

    /**
     * Builds a new activity for the intent, creates it, and takes it through resume; it replaces
     * whatever browser held before.
     */
    private void open(Intent intent) {
        browser = Robolectric.buildActivity(WebViewController.class, intent).setup().get();
    }

    private void openLink(String url) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private ShadowWebView page() {
        return shadowOf((WebView) browser.findViewById(R.id.webview_compontent));
    }

    private EditText addressBar() {
        return browser.findViewById(R.id.urlEditTxt);
    }

    /**
     * Only a key-down of Enter is sent, and the asserts show that this alone starts the load.
     */
    private void enter(String text) {
        addressBar().setText(text);
        addressBar().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void click(int id) {
        browser.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void siteLinksOpenHereAndLoadWithTheirAddressShown() {
        Intent siteLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bing.com/search?q=fox"));
        // The intent is resolved through the package manager, showing the manifest makes this
        // controller the handler for web view links in the app.
        assertEquals(WebViewController.class.getName(), Robolectric.buildActivity(SearchByVoice.class)
                .get().getPackageManager().resolveActivity(siteLink, 0).activityInfo.name);

        open(siteLink);
        assertEquals("http://www.bing.com/search?q=fox", page().getLastLoadedUrl());
        assertEquals("http://www.bing.com/search?q=fox", addressBar().getText().toString());
        LinearLayout slot = browser.findViewById(R.id.advertiseLayout1);
        assertEquals(1, slot.getChildCount());
        browser.onConfigurationChanged(new Configuration(browser.getResources().getConfiguration()));
        assertEquals(1, slot.getChildCount());

        // With no data URI, the address comes from the string extra named uri.
        open(new Intent().putExtra("uri", "https://example.org/"));
        assertEquals("https://example.org/", page().getLastLoadedUrl());
    }

    @Test
    public void addressBarTurnsWordsIntoASearchAndNamesIntoAddresses() {
        openLink("https://example.org/");
        enter("Hello World");
        // Text with a space is not an address, so it becomes a search with the space encoded as
        // %20.
        assertEquals("http://www.google.com/#q=Hello%20World", page().getLastLoadedUrl());
        enter("example.com");
        assertEquals("http://example.com", page().getLastLoadedUrl());
        enter("http://example.com/Docs?Page=A");
        assertEquals("http://example.com/Docs?Page=A", page().getLastLoadedUrl());
        enter("intent://example.com/app");
        assertEquals("http://example.com/app", page().getLastLoadedUrl());
        enter("example.travel");
        // The .travel ending is not taken as a domain, so containing a dot is not enough to count
        // as an address.
        assertEquals("http://www.google.com/#q=example.travel", page().getLastLoadedUrl());
    }

    @Test
    public void addressBarHandsStoreAndPhoneLinksToOtherApps() {
        openLink("https://example.org/");
        enter("market://details?id=a.b");
        // While unresolved intents are not checked, a store link is handed to another app and a
        // tel: link becomes ACTION_DIAL; the page stays on its first address.
        assertEquals("market://details?id=a.b", shadowOf(browser).getNextStartedActivity().getDataString());
        enter("tel:5551234");
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertEquals("https://example.org/", page().getLastLoadedUrl());

        // Once unresolved intents throw, a market link falls back to the store's web page over
        // http with the same id.
        shadowOf(browser.getApplication()).checkActivities(true);
        enter("market://details?id=a.b");
        assertEquals("http://play.google.com/store/apps/details?id=a.b", page().getLastLoadedUrl());

        WebView view = browser.findViewById(R.id.webview_compontent);
        // Links clicked in the page go through the WebViewClient: intent and market links return
        // true and are loaded as http, while plain https returns false so the WebView loads it
        // itself.
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(view, "intent://example.com/app"));
        assertEquals("http://example.com/app", page().getLastLoadedUrl());
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=c.d"));
        assertEquals("http://play.google.com/store/apps/details?id=c.d", page().getLastLoadedUrl());
        assertFalse(page().getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/A"));
    }

    @Test
    public void backForwardAndCloseButtons() {
        openLink("https://example.org/");
        // The two history entries make going back and forward possible; the asserts count only the
        // calls.
        page().pushEntryToHistory("https://example.org/");
        page().pushEntryToHistory("https://example.com/");
        click(R.id.backBtn);
        assertEquals(1, page().getGoBackInvocations());
        click(R.id.forwardBtn);
        assertEquals(1, page().getGoForwardInvocations());
        click(R.id.closeBtn);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void carrotSwapsTheLastSearchedWordsWithTheAddress() {
        openLink("https://example.org/");
        enter("red fox");
        // After searching red fox, the carrot swaps the field to the searched words and hides
        // back; a second press restores the search address and shows back again.
        click(R.id.carrotBtn);
        assertEquals("red fox", addressBar().getText().toString());
        assertEquals(View.GONE, browser.findViewById(R.id.backBtn).getVisibility());
        click(R.id.carrotBtn);
        assertEquals("http://www.google.com/#q=red%20fox", addressBar().getText().toString());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.backBtn).getVisibility());
    }

    @Test
    public void fullScreenVideoShowsUntilBack() {
        openLink("https://example.org/");
        WebChromeClient chrome = page().getWebChromeClient();
        final boolean[] hidden = {false};
        View video = new View(browser);
        // Showing a custom view must move it into the video layer and hide the page layer; back
        // then runs the callback, detaches the view and shows the page again.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.VISIBLE, browser.findViewById(R.id.customVideoRootLayer).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.webViewRootLayer).getVisibility());
        assertNotNull(video.getParent());

        // Back returns true while video shows, which consumes the key so the activity stays open.
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.webViewRootLayer).getVisibility());
    }

    @Test
    public void progressBarLocationPromptAndMenu() {
        openLink("https://example.org/");
        WebChromeClient chrome = page().getWebChromeClient();
        ProgressBar progress = browser.findViewById(R.id.webProgressbar);
        // Below 100 the bar shows the value it was given; at 100 it hides.
        chrome.onProgressChanged(null, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(null, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The array starts at null to prove the callback is not invoked until the dialog is
        // answered.
        final Boolean[] granted = {null};
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[0] = allow;
            }
        });
        assertNull(granted[0]);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("https://example.org"));
        // The message must name the origin, and the positive button grants the permission.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(granted[0]);

        RoboMenu menu = new RoboMenu(browser);
        assertTrue(browser.onCreateOptionsMenu(menu));
        // Selecting settings returns true, so the item is handled here.
        assertTrue(browser.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
