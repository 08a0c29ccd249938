/*
 * Drives the SearchByVoice screen through Robolectric. It covers the voice button and the
 * recognizer's results, the language spinner and its saved choice, the four tabs and their site
 * buttons, history, ads and exit. The tests share the static fields nEvery, bShowAds and mDB on
 * the activity class, so each test resets the two flags before building the screen. The helpers
 * drain the main looper after each action, because clicks and tab changes post work that only runs
 * once the queue is emptied. returnToScreen pauses and resumes the activity to play out coming
 * back from a site or another app.
 */
package search.keyword.voiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SearchByVoiceTest {

    private ActivityController<SearchByVoice> controller;
    private SearchByVoice activity;

    /**
     * The static counters are reset before every build so values left by earlier tests cannot
     * change this one; setup() then runs create, start, resume and visible.
     */
    @Before
    public void startScreen() {
        SearchByVoice.nEvery = 0;
        SearchByVoice.bShowAds = true;
        controller = Robolectric.buildActivity(SearchByVoice.class).setup();
        activity = controller.get();
    }

    /**
     * Runs every task queued on the main looper, so posted UI work and dialog callbacks have
     * happened before the next assert.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private EditText box() {
        return activity.findViewById(R.id.edTxtSearch);
    }

    private void showTab(int position) {
        activity.getActionBar().setSelectedNavigationItem(position);
        idle();
    }

    /**
     * Coming back from an opened site is played out as a pause followed by a resume; later asserts
     * on the label, the history list and the ad question depend on this resume path.
     */
    private void returnToScreen() {
        controller.pause().resume();
        idle();
    }

    /**
     * Removes and returns the next recorded started intent, or null if there is none, so each
     * action's intent must be taken once to keep later reads aligned.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheControlsAndTabsThatDriveThePager() {
        for (int id : new int[] {R.id.voiceCountrySpinner, R.id.edTxtSearch, R.id.btnSpeechStart,
                R.id.eraseBtn, R.id.historyBtn, R.id.likeBtn, R.id.closeBtn, R.id.searchBtn,
                R.id.txtSelectedSearch, R.id.advertiseLayout1}) {
            assertNotNull(activity.findViewById(id));
        }
        ActionBar bar = activity.getActionBar();
        assertEquals(4, bar.getTabCount());
        assertEquals("History", bar.getTabAt(0).getText());
        assertEquals("Drama/Video", bar.getTabAt(3).getText());
        // Both directions are checked: selecting tab 2 must move the pager, and moving the pager
        // to 3 must move the tab selection.
        ViewPager pager = activity.findViewById(R.id.pager);
        showTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, bar.getSelectedNavigationIndex());
    }

    /**
     * Delivers the words as a RESULT_OK answer to the intent the activity sent, then returns the
     * newest dialog, which is the candidate menu.
     */
    private AlertDialog recognized(Intent asked, String... words) {
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(words)));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void speakOffersTheRecognizersCandidatesInOneKeptMenu() {
        click(R.id.btnSpeechStart);
        Intent asked = nextStarted();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("en_US", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        AlertDialog menu = recognized(asked, "alpha beta", "alpha better");
        assertEquals("Choose a search keyword!", shadowOf(menu).getTitle());
        ListView items = menu.getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("alpha beta", items.getAdapter().getItem(0));
        // The click goes through the menu's own item listener, so the candidate at position 1, not
        // the first one, must end up in the search box.
        items.performItemClick(null, 1, 1);
        assertEquals("alpha better", box().getText().toString());

        // A second result returns the same dialog object with its items replaced, because the menu
        // reuses one adapter under a dialog the activity keeps.
        assertSame(menu, recognized(asked, "gamma"));
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("gamma", items.getAdapter().getItem(0));
    }

    @Test
    public void speakWithoutARecognizerOpensTheStorePage() {
        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // recognizer cannot start and the store-page fallback runs instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.btnSpeechStart);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    @Test
    public void chosenLanguageIsSavedAndSelectedAtTheNextStart() {
        Spinner spinner = activity.findViewById(R.id.voiceCountrySpinner);
        // The saved value is the spinner index 16 out of 28 entries; on the next start that index
        // must be reselected and turned into the locale ko_KR for the recognizer.
        assertEquals(28, spinner.getCount());
        spinner.setSelection(16);
        idle();
        assertEquals(16, new Pref_Settings(activity).getCurrentLanguage());

        // A second activity built in the same test reads the preference the first one wrote, as a
        // later start of the app would.
        SearchByVoice next = Robolectric.buildActivity(SearchByVoice.class).setup().get();
        idle();
        Spinner restored = next.findViewById(R.id.voiceCountrySpinner);
        assertEquals(16, restored.getSelectedItemPosition());
        next.findViewById(R.id.btnSpeechStart).performClick();
        assertEquals("ko_KR", shadowOf(next).getNextStartedActivity()
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void eraseClearsTheBoxAndEnterHidesTheKeyboard() {
        box().setText("words");
        click(R.id.eraseBtn);
        assertEquals("", box().getText().toString());

        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(box(), 0);
        // Enter must be consumed by the box, and the soft keyboard must end up hidden.
        assertTrue(box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /**
     * Each button saves the typed word, opens its site's search for it, and on return the label
     * names the site as the button does.
     */
    private void checkSiteButtons(int tab, boolean rearmsAds, int... buttons) {
        showTab(tab);
        for (int i = 0; i < buttons.length; i++) {
            // bShowAds is cleared before each click, so the assert below shows whether that
            // button's path sets it back to true: search and video buttons do, while dictionary
            // buttons leave it false.
            SearchByVoice.bShowAds = false;
            box().setText("word" + i);
            Button site = activity.findViewById(buttons[i]);
            site.performClick();
            idle();
            Intent opened = nextStarted();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // The URL is passed as the failure message, so a failing button shows the address that
            // lacked the typed word.
            assertTrue(opened.getDataString(), opened.getDataString().contains("word" + i));
            // Each button uses a distinct word, so after button i there are i + 1 history rows.
            assertEquals(i + 1, SearchByVoice.mDB.getAllNumHistorys());
            assertEquals(rearmsAds, SearchByVoice.bShowAds);
            returnToScreen();
            TextView label = activity.findViewById(R.id.txtSelectedSearch);
            // The label is only checked after the return, and it must read a single space followed
            // by the button's text.
            assertEquals(" " + site.getText(), label.getText().toString());
        }
    }

    @Test
    public void searchTabButtonsSearchTheirSites() {
        checkSiteButtons(1, true, R.id.btnGoogleSearch, R.id.btnBaiduSearch, R.id.btnYahooSearch,
                R.id.btnNaverSearch, R.id.btnYandexSearch, R.id.btnBingSearch, R.id.btnWikipediaSearch);
    }

    @Test
    public void dictionaryTabButtonsLookUpTheirDictionaries() {
        checkSiteButtons(2, false, R.id.btnNaverEngDict, R.id.btnNaverChineseDict, R.id.btnBaiduDict,
                R.id.btnSpanishDict, R.id.btnHinkhojHindiDict, R.id.btnLingueePortgueseDict,
                R.id.btnLingueeChineseDict, R.id.btnLingueeRussianDict, R.id.btnLingueeGermanDict,
                R.id.btnLingueeFrenchDict);
    }

    @Test
    public void dramaVideoTabButtonsSearchTheirVideoSites() {
        checkSiteButtons(3, true, R.id.btnYoutubeSearch, R.id.btnYahooVideoSearch,
                R.id.btnUVideosSearch, R.id.btnBingVideoSearch, R.id.btnBadaTVSearch,
                R.id.btnViKiSearch, R.id.btnKoreandramaSearch, R.id.btnSokuSearch, R.id.btn56Search,
                R.id.btnDemandKoreaSearch);
    }

    @Test
    public void searchButtonRepeatsTheLastChosenSite() {
        box().setText("owl");
        click(R.id.searchBtn);
        // Before any site button has been pressed there is no remembered site, so search starts
        // nothing.
        assertNull(nextStarted());

        showTab(1);
        click(R.id.btnBingSearch);
        nextStarted();
        returnToScreen();
        box().setText("fox");
        click(R.id.searchBtn);
        // After the Bing button and a return, search puts the new word into that site's query, so
        // fox gives the address in the assert.
        assertEquals("http://www.bing.com/search?q=fox", nextStarted().getDataString());
    }

    @Test
    public void emptyBoxOpensTheHomePageAndRecordsNoHistory() {
        showTab(3);
        // A box holding only spaces counts as empty: the home page opens from both the button and
        // search, and no history row is written.
        box().setText("  ");
        click(R.id.btnViKiSearch);
        assertEquals("https://www.viki.com/", nextStarted().getDataString());
        click(R.id.searchBtn);
        assertEquals("https://www.viki.com/", nextStarted().getDataString());
        assertEquals(0, SearchByVoice.mDB.getAllNumHistorys());
    }

    @Test
    public void historyListsKeywordsMostUsedFirstAndTheTabEditsThem() {
        // common ends with two hits and rare with one; the resume afterwards reloads the lists
        // from the database.
        SearchByVoice.mDB.insertRow("rare");
        SearchByVoice.mDB.insertRow("common");
        SearchByVoice.mDB.insertRow("common");
        returnToScreen();

        // The history dialog orders keywords by hits, so common comes first and position 1 picks
        // rare.
        click(R.id.historyBtn);
        ListView offered = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("common", offered.getAdapter().getItem(0));
        offered.performItemClick(null, 1, 1);
        assertEquals("rare", box().getText().toString());

        ListView tab = activity.findViewById(android.R.id.list);
        assertEquals(2, tab.getAdapter().getCount());
        tab.performItemClick(null, 0, 0);
        assertEquals("common", box().getText().toString());
        // A long press on position 0 removes that keyword from both the list and the database, and
        // returns true to consume the press.
        assertTrue(tab.getOnItemLongClickListener().onItemLongClick(tab, null, 0, 0));
        assertEquals(1, tab.getAdapter().getCount());
        assertEquals("rare", tab.getAdapter().getItem(0));
        assertEquals(1, SearchByVoice.mDB.getAllNumHistorys());
        idle();

        // A keyword searched meanwhile shows on return, in its place by hits.
        SearchByVoice.mDB.insertRow("fresh");
        SearchByVoice.mDB.insertRow("fresh");
        returnToScreen();
        // Reading child 0 checks the drawn rows, not just the adapter; fresh's two hits put it
        // above rare's one.
        assertEquals("fresh", ((TextView) tab.getChildAt(0)).getText().toString());
    }

    @Test
    public void likeShowsAnInterstitialThatIsRequestedAgainAfterItCloses() throws Exception {
        LinearLayout slot = activity.findViewById(R.id.advertiseLayout1);
        // A configuration change must not add a second ad view to the slot.
        assertEquals(1, slot.getChildCount());
        assertEquals(View.VISIBLE, slot.getChildAt(0).getVisibility());
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(1, slot.getChildCount());

        // Stands in for the activity's interstitial, keeping its listener, to count what is shown.
        Field interstitial = SearchByVoice.class.getDeclaredField("m_interstitial");
        interstitial.setAccessible(true);
        // The listener is taken from InterstitialAd's private adListener field, so the replacement
        // reacts to closing exactly as the activity's own ad would.
        Field listener = InterstitialAd.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        final int[] shown = {0};
        InterstitialAd counted = new InterstitialAd(activity) {
            @Override
            public void show() {
                shown[0]++;
                super.show();
            }
        };
        counted.setAdListener((AdListener) listener.get(interstitial.get(activity)));
        // The replacement is loaded before being swapped in, so the like flow finds an ad it can
        // show.
        counted.loadAd(new AdRequest.Builder().build());
        interstitial.set(activity, counted);

        click(R.id.likeBtn);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("watch Ads"));
        // Agreeing must call show exactly once, and afterwards the ad is loaded again.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, shown[0]);
        assertTrue(counted.isLoaded());
    }

    /**
     * A different latest-dialog object after a return means the ad question was shown.
     */
    private boolean asksForAdsOnReturn() {
        Dialog before = ShadowDialog.getLatestDialog();
        returnToScreen();
        return ShadowDialog.getLatestDialog() != before;
    }

    @Test
    public void adQuestionComesOnTheSixthReturnAndOnlySearchOrVideoRearmsIt() {
        // Returns are counted with the setup resume as the first: returns 2 to 5 ask nothing, and
        // the sixth asks.
        for (int i = 2; i <= 5; i++) {
            assertFalse(asksForAdsOnReturn());
        }
        assertTrue(asksForAdsOnReturn());
        // After asking, returns 7 to 16 stay silent; the dictionary click leaves bShowAds false,
        // so returns 17 to 26 stay silent too.
        for (int i = 7; i <= 16; i++) {
            assertFalse(asksForAdsOnReturn());
        }
        showTab(2);
        click(R.id.btnBaiduDict);
        for (int i = 17; i <= 26; i++) {
            assertFalse(asksForAdsOnReturn());
        }
        // A video click rearms the question: returns 27 to 35 are silent, and return 36 asks
        // again.
        showTab(3);
        click(R.id.btnYoutubeSearch);
        for (int i = 27; i <= 35; i++) {
            assertFalse(asksForAdsOnReturn());
        }
        assertTrue(asksForAdsOnReturn());
    }

    @Test
    public void exitNeedsASecondPressWithinTwoSeconds() {
        click(R.id.closeBtn);
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Moving the last press three seconds back puts the next press outside the two-second
        // window, so it only warns again.
        activity.lastBackPressTime -= 3000;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A press within the window returns true and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuInflates() {
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }

    @Test
    public void findStringFromSetReturnsTheEntryHoldingTheMarker() {
        // The entry containing the marker is returned; with no match, or with a null set, the
        // result is null.
        Set<String> site = new HashSet<String>(Arrays.asList("#NameBing", "http://b/?q=#keyword"));
        assertEquals("http://b/?q=#keyword", SearchByVoice.findStringFromSet("#keyword", site));
        assertNull(SearchByVoice.findStringFromSet("#home", site));
        assertNull(SearchByVoice.findStringFromSet("#home", null));
    }
}
