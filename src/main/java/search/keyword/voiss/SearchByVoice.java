/*
 * Launches web searches by voice or typed keyword. The user speaks or types a keyword and picks
 * one of many search, dictionary or video sites. The keyword is put into that site's URL template
 * and opened with an ACTION_VIEW intent. The activity holds the search box, the
 * recognition-language spinner, a history list stored through DB_Manager, banner and interstitial
 * ads, and four swipeable tabs. The tab fragments are static nested classes, so they share the
 * search box, database, preferences and history list with the activity through static fields that
 * onCreate sets up first. Each site is a three-string set (a '#Name' label, a '#keyword' template
 * and a '#home' URL) that is saved in Pref_Settings, so the main search button and the resume
 * label can read it back through findStringFromSet.
 */
package search.keyword.voiss;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Action-bar tabs and ViewPager pages stay in step: this activity is the TabListener for every tab
 * and moves the pager when a tab is chosen, and a page-change listener selects the matching tab
 * when the user swipes.
 */
@SuppressLint("NewApi")
public class SearchByVoice extends FragmentActivity implements
		ActionBar.TabListener {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */

	AppSectionsPagerAdapter mAppSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will display the primary sections of the
	 * app, one at a time.
	 */
	ViewPager mViewPager;
	private static final int RECOGNIZER_EXAMPLE_ENG = 0;
	/**
	 * Opened in onCreate and shared with the static fragments, which add searched keywords and
	 * delete history rows through it.
	 */
	static DB_Manager mDB;

	/**
	 * Static so that getStringInVoiceLocale can be static. Its order must match the spinner's
	 * language names, because a spinner position is used directly as an index into this list.
	 */
	private static List<String> voiceLocaleArray;

	/**
	 * Holds the recognizer's candidate phrases from the latest popupSearchKeyDlg call; the
	 * pick-list handler reads from it by position.
	 */
	private List<String> m_strListKeywords;

	/**
	 * One list object is kept for the whole process. buildHistoryMapToSpinner clears and refills
	 * it instead of replacing it, because the history tab's adapter keeps a reference to this
	 * exact list.
	 */
	static ArrayList<String> historyArray = null;

	/**
	 * Index into voiceLocaleArray. It is loaded from preferences in initSettings, changed by the
	 * spinner, and also sent as the request code when recognition starts.
	 */
	private int nCurLanguage = 0;
	/**
	 * Static so the fragments can save the chosen site through it. It is created in initSettings,
	 * which has to run before updateUI because the spinner and tab listeners write through it.
	 */
	static Pref_Settings mPrefSettings = null;
	private TextView txtSelectedSearch;

	/**
	 * Static because the fragments read the typed keyword from it and the history views write
	 * picked entries into it; assigned in updateUI.
	 */
	static EditText m_editTxtSearch;

	private Button historyBtn;
	private Button closeBtn;
	private ImageButton searchBtn;

	private Spinner voiceCountrySpinner;

	private Context mContext;
	/**
	 * Controls the interstitial prompt in onResume. It is cleared after the prompt is shown and
	 * set back to true by the site buttons on the search and video tabs.
	 */
	static boolean bShowAds = true;
	/**
	 * Counts resumes modulo 10, so it stays in 0 to 9. Being static, it keeps counting across new
	 * instances of this activity within the same process.
	 */
	static int nEvery = 0;
	/**
	 * Tab titles. The defaults are replaced with localized resource strings in onCreate, before
	 * the pager adapter asks for titles.
	 */
	static String historyString = "History";
	static String searchString = "Search";
	static String dictionaryString = "Dictionary";
	static String dramaVideoString = "Drama/Video";

	/**
	 * Banner shown in advertiseLayout1. It is rebuilt on each configuration change and paused and
	 * resumed together with the activity.
	 */
	private AdView m_adView1;
	/**
	 * Null until the first onResume calls initInterstitialAds; after that the same object is
	 * reused and reloaded after each close.
	 */
	private InterstitialAd m_interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_by_voice);
		historyString = getResources().getString(R.string.history);
		searchString = getResources().getString(R.string.search);
		dictionaryString = getResources().getString(R.string.dictionary);
		dramaVideoString = getResources().getString(R.string.dramaVideo);

		mContext = this;
		// The database has to be open before the first onResume, because buildHistoryMapToSpinner
		// queries it on every resume.
		mDB = new DB_Manager(this);
		mDB.open();

		// Order matters. initSettings loads mPrefSettings and nCurLanguage; updateUI then uses
		// them to preselect the spinner, and the tab listener writes to them while the first tab
		// is being added.
		initSettings();
		updateUI();

		ImageButton btnSpeechStart = (ImageButton) findViewById(R.id.btnSpeechStart);

		btnSpeechStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Asks for free-form recognition in the selected language. For example,
					// spinner position 0 passes the string form of Locale.US, which is en_US.
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
							getStringInVoiceLocale(nCurLanguage));
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
							"Say a word or phrase\nand it will show as text.");

					// The language index doubles as the request code. onActivityResult does not
					// check the request code, so every index is accepted there.
					startActivityForResult(intent, nCurLanguage);

				} catch (ActivityNotFoundException a) {
					// No activity on the device can handle speech recognition, so a fixed store
					// page is opened with ACTION_VIEW instead.
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=search.keyword.searchbyvoice&hl=en"));
					startActivity(browserIntent);
				}
			}
		});

		// focusable-in-touch-mode is turned on below. With it, the first tap on a touch screen
		// only gives the button focus and does not click it, so turning focus gain into
		// performClick lets that first tap still start recognition.
		btnSpeechStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.performClick();
				}

			}
		});

		btnSpeechStart.setFocusableInTouchMode(true);

		final Button eraseBtn = (Button) findViewById(R.id.eraseBtn);
		eraseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_editTxtSearch.setText("");
			}
		});

		final Button likeBtn = (Button) findViewById(R.id.likeBtn);
		likeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only asks first. Nothing is shown if the user answers No or if no interstitial
				// has finished loading.
				askToShowInterstitialAds();
			}
		});

		// Has to come after updateUI, which is where m_editTxtSearch is assigned.
		m_editTxtSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bProcessed = false;
				// Only the key-down of Enter is consumed, to close the soft keyboard. Returning
				// false for every other event leaves them to the field's normal handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							m_editTxtSearch.getWindowToken(), 0);
					bProcessed = true;
				}
				return bProcessed;
			}
		});

	}

	/**
	 * Builds two parallel lists of 28 entries, locale tags and display names, and binds the names
	 * to the spinner. A spinner position is therefore a valid index into voiceLocaleArray. A new
	 * language has to be added to both lists at the same position.
	 */
	private void buildVoiceLocaleStringMapToSpinner() {

		voiceCountrySpinner = (Spinner) findViewById(R.id.voiceCountrySpinner);

		voiceLocaleArray = new ArrayList<String>();
		// Locale constants print as language_country; for example, Locale.US gives en_US, the same
		// form as the hand-written tags below.
		voiceLocaleArray.add(Locale.US.toString());
		voiceLocaleArray.add("ar_AE");
		voiceLocaleArray.add(Locale.SIMPLIFIED_CHINESE.toString());
		voiceLocaleArray.add(Locale.TRADITIONAL_CHINESE.toString());
		voiceLocaleArray.add("hr_HR");
		voiceLocaleArray.add("nl_NL");
		voiceLocaleArray.add("hu_HU");
		voiceLocaleArray.add(Locale.FRANCE.toString());
		voiceLocaleArray.add(Locale.GERMANY.toString());
		voiceLocaleArray.add("el_GR");
		// Hebrew here, and Indonesian two lines below, use the older codes iw and in, the forms
		// that java.util.Locale has traditionally produced for these languages.
		voiceLocaleArray.add("iw_IL");
		voiceLocaleArray.add("hi_IN");
		voiceLocaleArray.add("in_ID");
		voiceLocaleArray.add("ga_IE");
		voiceLocaleArray.add(Locale.ITALY.toString());
		voiceLocaleArray.add(Locale.JAPAN.toString());
		voiceLocaleArray.add(Locale.KOREA.toString());
		voiceLocaleArray.add("no_NO");
		voiceLocaleArray.add("pl_PL");
		voiceLocaleArray.add("pt_BR");
		voiceLocaleArray.add("sv_SE");
		voiceLocaleArray.add("es_ES");
		voiceLocaleArray.add("th_TH");
		voiceLocaleArray.add("tr_TR");
		voiceLocaleArray.add("ro_RO");
		voiceLocaleArray.add("ru_RU");
		voiceLocaleArray.add("uk_UA");
		voiceLocaleArray.add("vi_VN");

		List<String> voiceLanguageArray = new ArrayList<String>();
		voiceLanguageArray.add("English");
		voiceLanguageArray.add("Arabic");
		voiceLanguageArray.add("Simplified Chinese");
		voiceLanguageArray.add("Traditional Chinese");
		voiceLanguageArray.add("Croatian");
		voiceLanguageArray.add("Dutch");
		voiceLanguageArray.add("Hungarian");
		voiceLanguageArray.add("French");
		voiceLanguageArray.add("Germany");
		voiceLanguageArray.add("Greek");
		voiceLanguageArray.add("Hebrew");
		voiceLanguageArray.add("Hindi");
		voiceLanguageArray.add("Indonesian");
		voiceLanguageArray.add("Irish");
		voiceLanguageArray.add("Italian");
		voiceLanguageArray.add("Japanese");
		voiceLanguageArray.add("Korean");
		voiceLanguageArray.add("Norwegian");
		voiceLanguageArray.add("Polish");
		voiceLanguageArray.add("Portuguese");
		voiceLanguageArray.add("Swedish");
		voiceLanguageArray.add("Spanish");
		voiceLanguageArray.add("Thai");
		voiceLanguageArray.add("Turkish");
		voiceLanguageArray.add("Romanian");
		voiceLanguageArray.add("Russian");
		voiceLanguageArray.add("Ukrainian");
		voiceLanguageArray.add("Vietnamese");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, voiceLanguageArray);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		voiceCountrySpinner.setAdapter(adapter);

		voiceCountrySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int myPosition, long myID) {
						// The choice is stored right away so it survives restarts. The
						// setSelection call below can also fire this callback with the restored
						// index.
						nCurLanguage = myPosition;
						mPrefSettings.setCurrentLanguage(nCurLanguage);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

		// Restores the saved language. It runs after voiceLocaleArray has been filled and the
		// listener attached.
		voiceCountrySpinner.setSelection(nCurLanguage);
	}

	/**
	 * Runs on every onResume. It reloads all history rows into historyArray, tells the history tab
	 * to redraw, and rebinds the History button's pick dialog to the refreshed list.
	 */
	private void buildHistoryMapToSpinner() {
		historyBtn = (Button) findViewById(R.id.historyBtn);

		Cursor cursor = mDB.selectAllHistorys();

		if (historyArray == null)
			historyArray = new ArrayList<String>();

		// Cleared in place, not reassigned, so the history tab's adapter, which wraps this same
		// list, sees the new contents.
		historyArray.clear();

		int total = cursor.getCount();
		// The cursor starts before the first row, so moveToNext comes before each read. With zero
		// rows the loop does not run and the list stays empty.
		for (int i = 0; i < total; i++) {
			cursor.moveToNext();
			historyArray
					.add(cursor.getString(cursor.getColumnIndex("history")));
		}
		// Closed once every string has been copied out; nothing below needs the cursor.
		cursor.close();

		// The history tab's adapter shows this same list, so it is told of the refill.
		CFragmentHistory fragmentHistory = mAppSectionsPagerAdapter.getFragmentHistory();
		// The adapter stays null until the history fragment has run buildHistoryListView. Until
		// then there is nothing to notify, and the fragment will read the filled list when it
		// builds its adapter.
		if (fragmentHistory.m_historyAdapter != null)
			fragmentHistory.m_historyAdapter.notifyDataSetChanged();

		historyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog items are a snapshot of the list taken at click time. The chosen
				// index 'which' is mapped back into historyArray to fill the search box.
				final CharSequence[] cs = historyArray
						.toArray(new CharSequence[historyArray.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("History")
						.setItems(cs, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String selectedString = historyArray.get(which);
								m_editTxtSearch.setText(selectedString);
							}
						});
				AlertDialog historyDialog = builder.create();
				historyDialog.show();
			}

		});
	}

	/**
	 * Maps a spinner index to its locale tag; for example, 0 gives en_US. The list is only filled
	 * once buildVoiceLocaleStringMapToSpinner has run, and an index outside 0 to 27 throws
	 * IndexOutOfBoundsException.
	 */
	public static String getStringInVoiceLocale(int nLanguage) {
		return voiceLocaleArray.get(nLanguage);
	}

	/**
	 * Preferences are built from the application context, not the activity. Afterwards
	 * nCurLanguage holds the stored language index.
	 */
	private void initSettings() {
		mPrefSettings = new Pref_Settings(getApplicationContext());
		nCurLanguage = mPrefSettings.getCurrentLanguage();
	}

	/**
	 * Creates a banner ad, adds it to advertiseLayout1 and starts loading it. The banner is
	 * visible while loading and becomes GONE, giving up its space, only if loading fails. Called
	 * from updateUI and again after each configuration change.
	 */
	private void initAds() {
		m_adView1 = new AdView(getApplicationContext());
		m_adView1.setVisibility(AdView.VISIBLE);
		m_adView1.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				m_adView1.setVisibility(AdView.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				m_adView1.setVisibility(AdView.GONE);
			}
		});

		m_adView1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// SMART_BANNER takes its size from the current screen width. onConfigurationChanged builds
		// a new banner instead of reusing this one.
		m_adView1.setAdSize(AdSize.SMART_BANNER);
		m_adView1.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.advertiseLayout1);

		layout1.addView(m_adView1);

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		m_adView1.loadAd(adRequestBuilder.build());
	}

	/**
	 * Called from onResume only while m_interstitial is null, so it runs once per activity
	 * instance. Loading starts right away, so an ad may be ready by the time the user is asked.
	 */
	private void initInterstitialAds() {
		// Create the interstitial
		m_interstitial = new InterstitialAd(this);
		m_interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		m_interstitial.loadAd(adRequest);

		// A shown interstitial cannot be shown again, so each close starts loading a new one.
		// Until that load finishes, showInterstitialAds finds it not loaded and does nothing.
		m_interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Load the interstitial ad again
				AdRequest adRequest = new AdRequest.Builder().build();
				m_interstitial.loadAd(adRequest);
			}
		});
	}

	/**
	 * Shared by both buttons of the prompt: Yes shows the interstitial, and No only closes the
	 * dialog.
	 */
	DialogInterface.OnClickListener adsQuestionDlgClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				showInterstitialAds();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// No button clicked
				break;
			}
		}
	};

	/**
	 * Called by the like button and by onResume; the answer goes to adsQuestionDlgClickListener.
	 */
	public void askToShowInterstitialAds() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(
				"Would you like to watch Ads to support Search By Voice? Thanks!")
				.setPositiveButton("Yes", adsQuestionDlgClickListener)
				.setNegativeButton("No", adsQuestionDlgClickListener).show();
	}

	// Shows the interstitial if one has been loaded.
	public void showInterstitialAds() {
		// If the ad is still loading or failed to load, a Yes answer does nothing.
		if (m_interstitial != null && m_interstitial.isLoaded()) {
			m_interstitial.show();
		}
	}

	/**
	 * Each resume refreshes the history, may ask about an ad, sets up the interstitial on first
	 * use, shows the last chosen site's name and resumes the banner.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		buildHistoryMapToSpinner();

		// The check runs before the counter moves on. Starting from 0, the sixth resume sees
		// nEvery == 5 and asks, if bShowAds is true. bShowAds then stays false until a search or
		// video site button sets it again. Because the counter wraps at 10, the next chance is ten
		// resumes later, when it reaches 5 again.
		if (bShowAds && nEvery == 5) {
			askToShowInterstitialAds();
			bShowAds = false;
		}

		if (m_interstitial == null) {
			initInterstitialAds();
		}

		// The saved set is the last site chosen on any tab. If it is null, findStringFromSet
		// returns null and the label is left unchanged.
		Set<String> urlSet = mPrefSettings.getSelectedUrlName();

		String urlName = findStringFromSet("#Name", urlSet);

		if (urlName != null) {
			// Turns the marker into a space; for example, '#Name56' becomes ' 56'.
			urlName = urlName.replace("#Name", " ");
			txtSelectedSearch.setText(urlName);
		}

		nEvery = (nEvery + 1) % 10;

		// Matches the pause in onPause. m_adView1 exists because updateUI ran in onCreate.
		m_adView1.resume();
	}

	@Override
	protected void onPause() {
		// The banner is paused before the superclass call, the reverse of onResume, where it is
		// resumed after.
		m_adView1.pause();
		super.onPause();
	}

	/**
	 * Builds the whole screen once, from onCreate: the language spinner, the search box, the
	 * banner, the four tab fragments with their pager and action-bar tabs, and the close and
	 * search buttons.
	 */
	public void updateUI() {
		buildVoiceLocaleStringMapToSpinner();

		m_editTxtSearch = (EditText) findViewById(R.id.edTxtSearch);
		txtSelectedSearch = (TextView) findViewById(R.id.txtSelectedSearch);
		initAds();

		final ActionBar actionBar;
		// The order of this list sets the tab order and must match the cases in getPageTitle.
		// getFragmentHistory expects the history fragment at index 0.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this,
				CFragmentHistory.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CFragmentSearch.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CFragmentDictionary.class.getName()));
		fragments.add(Fragment.instantiate(this,
				CFragmentDramaVideo.class.getName()));

		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager(), fragments);

		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		// Swiping to a page selects the matching tab, and onTabSelected moves the pager, so the
		// two stay matched whichever one the user touches.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// Only the first tab is added as selected. Adding a selected tab calls onTabSelected,
		// which uses mViewPager and mPrefSettings, so both are set before this loop.
		for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
			boolean bSelected = (i == 0);
			actionBar.addTab(actionBar.newTab()
					.setText(mAppSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this), bSelected);
		}

		// Close goes through exitApp, so like the Back key it needs two presses within two
		// seconds.
		closeBtn = (Button) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitApp();
			}
		});

		searchBtn = (ImageButton) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the site set that a tab button saved last. If nothing was saved (null),
				// the button does nothing.
				Set<String> urlSet = mPrefSettings.getSelectedUrlName();

				if (urlSet != null) {

					String sSearchText = m_editTxtSearch.getText()
							.toString().trim();

					Uri uri = null;
					// Non-empty text is stored in history and put in place of '#keyword' after
					// Uri.encode; for example, 'red car' becomes red%20car. An empty or all-space
					// field opens the site's '#home' URL instead, with the marker removed.
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword",
								urlSet).replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					// Unlike the tab buttons, this path leaves bShowAds unchanged.
					Intent it = new Intent(Intent.ACTION_VIEW, uri);

					startActivity(it);
				}
			}
		});

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

		// The tab position is saved first, then the history list is rebuilt if needed, then the
		// pager moves to the matching page.
		mPrefSettings.setSelectedTabIndex(tab.getPosition());

		if (tab.getPosition() == 0) {
			CFragmentHistory fragmentHistory = mAppSectionsPagerAdapter.getFragmentHistory();
			// getActivity is null while the fragment is not attached. buildHistoryListView needs
			// an attached fragment, both for the adapter's context and for getListView.
			if(fragmentHistory.getActivity() != null) {
				fragmentHistory.buildHistoryListView();
			}
		}

		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	// Returns the last entry of the set that contains the given marker.
	public static String findStringFromSet(String marker, Set<String> urlSet) {

		// Returns null for a null set or when no entry contains the marker. 'Last' follows the
		// set's iteration order, which HashSet does not define. Each set built by the site buttons
		// has exactly one entry per marker, so the result there does not depend on that order.
		String searchUrl = null;

		if (urlSet != null) {

			for (final String value : urlSet) {
				// contains is used rather than startsWith because '#keyword' sits in the middle of
				// a URL, while '#Name' and '#home' are prefixes.
				if (value.contains(marker)) {
					searchUrl = value;
				}
			}

		}
		return searchUrl;
	}

	/**
	 * This fragment represents a single object in our collection.
	 */
	public static class CFragmentHistory extends ListFragment {
		/**
		 * Wraps historyArray itself, so changes to that list appear once notifyDataSetChanged is
		 * called. Null until buildHistoryListView has run.
		 */
		ArrayAdapter<String> m_historyAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The last two arguments ensure LayoutParams are inflated
			// properly.
			View rootView = inflater.inflate(
					R.layout.fragment_history_list,
					container, false);

			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Built here because both the activity and the list view exist by this point.
			// onTabSelected may build it again later.
			buildHistoryListView();
		}

		@Override
		public void onListItemClick(ListView lv, View v, int position, long id) {
			// Positions match historyArray indexes because the adapter shows that list directly.
			String selectedString = historyArray.get(position);
			m_editTxtSearch.setText(selectedString);
		}

		/**
		 * Each call creates a new adapter over the shared list and installs the long-press
		 * handler. Callers must make sure the fragment is attached.
		 */
		public void buildHistoryListView() {

			// The adapter is backed by the shared historyArray, and buildHistoryMapToSpinner
			// notifies it after each refill.
			m_historyAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					historyArray);

			setListAdapter(m_historyAdapter);

			getListView().setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {

							// A long press removes the entry from the list and deletes it from the
							// database by its text.
							String keyword = historyArray.get(position);

							historyArray.remove(position);

							mDB.deleteHistory(keyword);

							m_historyAdapter.remove(keyword);
							m_historyAdapter.notifyDataSetChanged();

							// Returning true consumes the long press, so it is not also handled as
							// a normal item click, which would copy the entry into the search box.
							return true;
						}
					});
		}
	}

	/**
	 * This fragment represents a single object in our collection.
	 */
	public static class CFragmentSearch extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The last two arguments ensure LayoutParams are inflated
			// properly.
			View rootView = inflater.inflate(R.layout.fragment_search,
					container, false);

			// Listeners are attached each time the view is created, because the pager may destroy
			// and recreate this fragment's view.
			setListener4SearchUI(rootView);
			return rootView;
		}

		/**
		 * Wires one button per site, and every handler takes the same steps. It reads and trims
		 * the search box, then builds the site's three-entry set. It saves that set as the
		 * selected site and logs a non-empty keyword to history. Finally it opens either the
		 * filled template or the home URL.
		 */
		public void setListener4SearchUI(View rootView) {

			Button imgBtnGoogle = (Button) rootView
					.findViewById(R.id.btnGoogleSearch);
			imgBtnGoogle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					// A new set on each click. Saving it makes this site the one used by the
					// activity's search button and shown in the resume label.
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameGoogle");
					urlSet.add("http://www.google.com/#q=#keyword");
					urlSet.add("#homehttps://www.google.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						// String.replace puts the encoded text in place of every '#keyword' in the
						// template, not only the first.
						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					// Records that a site search ran, which lets onResume ask about an
					// interstitial again.
					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnBaidu = (Button) rootView
					.findViewById(R.id.btnBaiduSearch);
			imgBtnBaidu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameBaidu");
					// Everything in the template after '#keyword' is fixed text and is passed
					// through unchanged.
					urlSet.add("http://www.baidu.com/s?wd=#keyword&rsv_bp=0&rsv_spt=3&rsv_sug3=2&inputT=456");
					urlSet.add("#homehttps://www.baidu.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnYahoo = (Button) rootView
					.findViewById(R.id.btnYahooSearch);
			imgBtnYahoo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameYahoo");
					urlSet.add("http://search.yahoo.com/search;_ylt=A0oG7l7PeB5P3G0AKASl87UF?p=#keyword");
					urlSet.add("#homehttps://www.yahoo.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnNaver = (Button) rootView
					.findViewById(R.id.btnNaverSearch);
			imgBtnNaver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameNaver");
					urlSet.add("http://search.naver.com/search.naver?sm=tab_hty.top&where=nexearch&ie=utf8&query=#keyword&x=0&y=0");
					urlSet.add("#homehttps://www.naver.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnYandex = (Button) rootView
					.findViewById(R.id.btnYandexSearch);
			imgBtnYandex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameYandex");
					urlSet.add("https://www.yandex.com/yandsearch?text=#keyword&lr=103150");
					urlSet.add("#homehttps://www.yandex.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnBing = (Button) rootView
					.findViewById(R.id.btnBingSearch);
			imgBtnBing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameBing");
					urlSet.add("http://www.bing.com/search?q=#keyword");
					urlSet.add("#homehttps://www.bing.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnWikipedia = (Button) rootView
					.findViewById(R.id.btnWikipediaSearch);
			imgBtnWikipedia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameWikipedia");
					urlSet.add("http://en.wikipedia.org/w/index.php?search=#keyword");
					urlSet.add("#homehttps://www.wikipedia.org");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		}

	}

	/**
	 * This fragment represents a single object in our collection.
	 */
	public static class CFragmentDictionary extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The last two arguments ensure LayoutParams are inflated
			// properly.
			View rootView = inflater.inflate(R.layout.fragment_dictionary,
					container, false);

			setListener4DictionaryUI(rootView);
			return rootView;
		}

		/**
		 * Same steps as the search tab's handlers, but these dictionary buttons never touch
		 * bShowAds, so they do not let onResume ask about an interstitial again.
		 */
		public void setListener4DictionaryUI(View rootView) {

			Button imgBtnNaverEngDict = (Button) rootView
					.findViewById(R.id.btnNaverEngDict);
			imgBtnNaverEngDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					// The text after '#Name' may contain spaces and parentheses. onResume shows it
					// exactly as written once the marker has been replaced.
					urlSet.add("#NameNaver Dict (English-Korean)");
					urlSet.add("http://new.m.endic.naver.com/search.nhn?searchOption=all&query=#keyword");
					urlSet.add("#homehttp://new.m.endic.naver.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnNaverChineseDict = (Button) rootView
					.findViewById(R.id.btnNaverChineseDict);
			imgBtnNaverChineseDict
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String sSearchText = m_editTxtSearch.getText()
									.toString().trim();
							Set<String> urlSet = new HashSet<String>();
							urlSet.add("#NameNaver Dict (Chinese-Korean)");
							urlSet.add("http://m.cndic.naver.com/search/all?query=#keyword");
							urlSet.add("#homehttp://m.cndic.naver.com/");
							mPrefSettings.setSelectedUrlName(urlSet);

							Uri uri = null;
							if (sSearchText.length() != 0) {
								mDB.insertRow(sSearchText);

								uri = Uri.parse(findStringFromSet("#keyword",
										urlSet).replace("#keyword", Uri.encode(sSearchText)));
							} else
								// Home
								uri = Uri.parse(findStringFromSet("#home", urlSet)
										.replace("#home", ""));

							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});

			Button imgBtnBaiduDict = (Button) rootView
					.findViewById(R.id.btnBaiduDict);
			imgBtnBaiduDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameBaidu Dict (English - Chinese)");
					urlSet.add("http://www.baidu.com/from=844b/s?word=#keyword&ts=5338160&t_kt=0&sa=ib&ms=1&rsv_sug4=25764&inputT=21346&ss=100");
					// The home URL and the search template are independent strings and need not
					// share a host.
					urlSet.add("#homehttp://dict.baidu.com");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnSpanishDict = (Button) rootView
					.findViewById(R.id.btnSpanishDict);
			imgBtnSpanishDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameSpanish Dict (Spanish - English)");
					urlSet.add("http://www.spanishdict.com/translate/#keyword");
					urlSet.add("#homehttp://www.spanishdict.com");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnHindiDict = (Button) rootView
					.findViewById(R.id.btnHinkhojHindiDict);
			imgBtnHindiDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameHindi-dict (Hindi - English)");
					urlSet.add("http://dict.hinkhoj.com/hindi-dictionary.php?scode=dict_home&word=#keyword");
					urlSet.add("#homehttp://dict.hinkhoj.com");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnPortgueseDict = (Button) rootView
					.findViewById(R.id.btnLingueePortgueseDict);
			imgBtnPortgueseDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameLinguee dict (Portuguese - English)");
					urlSet.add("http://www.linguee.com/english-portuguese/search?source=auto&query=#keyword");
					urlSet.add("#homehttp://www.linguee.com/english-portuguese");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button btnLingueeChineseDict = (Button) rootView
					.findViewById(R.id.btnLingueeChineseDict);
			btnLingueeChineseDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameLinguee dict (Chinese - English)");
					urlSet.add("http://www.linguee.com/english-chinese/search?source=auto&query=#keyword");
					urlSet.add("#homehttp://www.linguee.com/english-chinese");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button btnLingueeRussianDict = (Button) rootView
					.findViewById(R.id.btnLingueeRussianDict);
			btnLingueeRussianDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameLinguee dict (Russian - English)");
					urlSet.add("http://www.linguee.com/english-russian/search?source=auto&query=#keyword");
					urlSet.add("#homehttp://www.linguee.com/english-russian");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button btnLingueeGermanDict = (Button) rootView
					.findViewById(R.id.btnLingueeGermanDict);
			btnLingueeGermanDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameLinguee dict (German - English)");
					urlSet.add("http://www.linguee.com/english-german/search?source=auto&query=#keyword");
					urlSet.add("#homehttp://www.linguee.com/english-german");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button btnLingueeFrenchDict = (Button) rootView
					.findViewById(R.id.btnLingueeFrenchDict);
			btnLingueeFrenchDict.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameLinguee dict (French - English)");
					urlSet.add("http://www.linguee.com/english-french/search?source=auto&query=#keyword");
					urlSet.add("#homehttp://www.linguee.com/english-french");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		}
	}

	/**
	 * This fragment represents a single object in our collection.
	 */
	public static class CFragmentDramaVideo extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The last two arguments ensure LayoutParams are inflated
			// properly.
			View rootView = inflater.inflate(R.layout.fragment_dramavideo,
					container, false);

			setListener4DramaVideoUI(rootView);
			return rootView;
		}

		/**
		 * Same steps again. Like the search tab, each of these buttons sets bShowAds.
		 */
		public void setListener4DramaVideoUI(View rootView) {

			Button btnYoutubeSearch = (Button) rootView
					.findViewById(R.id.btnYoutubeSearch);
			btnYoutubeSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameYoutube");
					// This template contains '#keyword' twice; replace fills both with the same
					// encoded text.
					urlSet.add("https://www.youtube.com/results?search_query=#keyword&oq=#keyword&gs_l=youtube.3..0l10.19374.20362.0.20570.7.5.0.2.2.0.304.791.1j2j1j1.5.0...0.0...1ac.1.u-hhqlLoAF4");
					urlSet.add("#homehttps://www.youtube.com");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					// Unlike the other site buttons, this one is started for a result, with
					// request code 1234.
					startActivityForResult(it, 1234);
				}
			});

			Button imgBtnYahooVideo = (Button) rootView
					.findViewById(R.id.btnYahooVideoSearch);
			imgBtnYahooVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameYahoo Video");
					urlSet.add("https://video.search.yahoo.com/search/video;_ylt=A2KLqIKTVP5UW1QA_6H6w8QF?p=#keyword&ei=UTF-8&iscqry=&fr=sfp");
					urlSet.add("#homehttps://video.search.yahoo.com");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnUVideos = (Button) rootView
					.findViewById(R.id.btnUVideosSearch);
			imgBtnUVideos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();
					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameUVideos");
					urlSet.add("http://uvideos.com/search?q=#keyword");
					urlSet.add("#homehttps://uvideos.com");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnBing = (Button) rootView
					.findViewById(R.id.btnBingVideoSearch);
			imgBtnBing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameBing Video");
					urlSet.add("https://www.bing.com/videos/search?q=#keyword&go=Submit&qs=ds&form=QBVR");
					urlSet.add("#homehttps://www.bing.com");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnBadaTV = (Button) rootView
					.findViewById(R.id.btnBadaTVSearch);
			imgBtnBadaTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameBada TV");
					urlSet.add("http://www.bada.tv/bada/main/lists/mode/lists/mv_no//mv_cate0//page/1/main_yn//mv_versions//priceTo/0/subscription/N/bookmark/N/messageFlag//distance/50/orderBy/0/context_search/#keyword");
					urlSet.add("#homehttp://www.bada.tv");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnViKiSearch = (Button) rootView
					.findViewById(R.id.btnViKiSearch);
			imgBtnViKiSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameVIKI");
					urlSet.add("https://www.viki.com/search?q=#keyword");
					urlSet.add("#homehttps://www.viki.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnKoreanDrama = (Button) rootView
					.findViewById(R.id.btnKoreandramaSearch);
			imgBtnKoreanDrama.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameKorean Drama");
					urlSet.add("http://koreandrama.com/?s=#keyword");
					urlSet.add("#homehttps://koreandrama.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnTudou = (Button) rootView
					.findViewById(R.id.btnSokuSearch);
			imgBtnTudou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameSoku");
					urlSet.add("http://www.soku.com/m/y/video?q=#keyword");
					// The home entry points to a different host than the search template; each
					// entry is used as written.
					urlSet.add("#homehttps://m.youku.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtn56 = (Button) rootView
					.findViewById(R.id.btn56Search);
			imgBtn56.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#Name56");
					urlSet.add("http://m.56.com/index.php?action=search&do=result&search=#keyword");
					urlSet.add("#homehttps://m.56.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});

			Button imgBtnDemandKorea = (Button) rootView
					.findViewById(R.id.btnDemandKoreaSearch);
			imgBtnDemandKorea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sSearchText = m_editTxtSearch.getText().toString()
							.trim();

					Set<String> urlSet = new HashSet<String>();
					urlSet.add("#NameOnDemandKorea Drama");
					urlSet.add("http://www.ondemandkorea.com/?s=#keyword&submit=Search");
					urlSet.add("#homehttps://www.ondemandkorea.com/");
					mPrefSettings.setSelectedUrlName(urlSet);

					Uri uri = null;
					if (sSearchText.length() != 0) {
						mDB.insertRow(sSearchText);

						uri = Uri.parse(findStringFromSet("#keyword", urlSet)
								.replace("#keyword", Uri.encode(sSearchText)));
					} else
						// Home
						uri = Uri.parse(findStringFromSet("#home", urlSet)
								.replace("#home", ""));

					bShowAds = true;
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The fragments built in updateUI. getItem hands out these instances rather than creating
		 * new ones.
		 */
		private List<Fragment> mFragments;

		public AppSectionsPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			// FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment yet
			// for that position, and keeps the one returned from then on.
			return mFragments.get(i);
		}

		@Override
		public int getCount() {
			// Four, matching the tabs added in updateUI.
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions 0 to 3 use the strings loaded in onCreate; for example, position 2 gives
			// the dictionary title. Any other position keeps this literal fallback.
			CharSequence csTitle = "Search";
			switch (position) {
			case 0:
				csTitle = historyString;
				break;
			case 1:
				csTitle = searchString;
				break;
			case 2:
				csTitle = dictionaryString;
				break;
			case 3:
				csTitle = dramaVideoString;
				break;
			}

			return csTitle;

		}
		
		public CFragmentHistory getFragmentHistory() {
			// The cast relies on updateUI putting CFragmentHistory first in the list.
			return (CFragmentHistory)mFragments.get(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_search_by_voice, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is used. For speech, EXTRA_RESULTS holds the candidate phrases,
		// best match first.
		if (resultCode == RESULT_OK) {
			// Strings the recognizer thought it could have heard
			ArrayList<String> result = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// The list is passed in its toString form, for example [hello world, hello word], and
			// popupSearchKeyDlg splits it back into items.
			popupSearchKeyDlg(result.toString());
		}
		// super runs for every result so that FragmentActivity can pass on results meant for its
		// fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes a View so it can serve as a click handler. It calls onBackPressed directly instead of
	 * going through exitApp.
	 */
	public void finishActivity(View v) {
		onBackPressed();
	}

	/**
	 * Time of the last press that showed the exit toast, in milliseconds since the epoch. Starting
	 * at 0 means the first press always shows the toast.
	 */
	long lastBackPressTime = 0;
	Toast toastExit = null;
	boolean isUserWantToExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bProcessed = false;
		// Enter with repeat count 0 (the first key-down, not auto-repeat) only hides the keyboard.
		// Back goes to exitApp, whose result reports whether the key was handled. Every other key
		// keeps the default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getRepeatCount() == 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_editTxtSearch.getWindowToken(), 0);
			bProcessed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			bProcessed = exitApp();
		} else {
			bProcessed = super.onKeyDown(keyCode, event);
		}

		return bProcessed;
	}

	// First call only shows a toast; a second call within two seconds finishes.
	private boolean exitApp() {
		boolean bExit = false;
		// For example, a press at time t shows the toast and stores t. A second press before or at
		// t+2000 takes the else branch and finishes. A press at t+2500 shows the toast again and
		// starts a new window.
		if (lastBackPressTime < System.currentTimeMillis() - 2000) {
			toastExit = Toast.makeText(this,
					getResources().getString(R.string.toast_exit), 2000);
			toastExit.show();
			lastBackPressTime = System.currentTimeMillis();

			bExit = false;
		} else {
			if (toastExit != null) {
				// Cancels the toast so it does not stay on screen after the activity has finished.
				toastExit.cancel();
			}

			finish();

			bExit = true;
		}
		return bExit;
	}

	/**
	 * Created on the first recognition result and kept; its items are cleared and refilled on each
	 * later result.
	 */
	private IconContextMenu m_iconContextMenu = null;
	private final int CONTEXT_MENU_ID = 1;

	/**
	 * Splits the recognizer's list string back into separate phrases and shows them as a pick
	 * list; choosing one fills the search box.
	 */
	public void popupSearchKeyDlg(String resultsString) {

		int nlen = resultsString.length();
		// Strip the surrounding brackets of the list's string form
		String output = resultsString.substring(1, nlen - 1);

		String[] tokens = output.split(", ");
		// Arrays.asList returns a fixed-size list over the tokens, which the pick handler reads
		// later.
		m_strListKeywords = Arrays.asList(tokens);

		if (m_iconContextMenu == null)
			m_iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);

		// Removes the previous result's items so the menu lists only the current phrases.
		m_iconContextMenu.cleanupAdapter();

		if (m_strListKeywords.size() > 0) {
			for (int i = 0; i < m_strListKeywords.size(); i++) {
				m_iconContextMenu.addItem(m_strListKeywords.get(i), i);
			}
		}

		m_iconContextMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					public void onClick(int menuIndex) {
						// menuIndex is used as a position in m_strListKeywords.
						m_editTxtSearch.setText(m_strListKeywords
								.get(menuIndex));
					}
				});

		// Activity.showDialog calls onCreateDialog only the first time for a given id and reuses
		// that dialog afterwards.
		showDialog(CONTEXT_MENU_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only CONTEXT_MENU_ID is handled here. Other ids use the default, which returns null.
		return (id == CONTEXT_MENU_ID) ? m_iconContextMenu
				.createMenu("Choose a search keyword!") : super
				.onCreateDialog(id);
	}

	/**
	 * Menu.FIRST is 1, so these five constants are 1 through 5.
	 */
	private final int MENU_ITEM_1_ACTION = Menu.FIRST;
	private final int MENU_ITEM_2_ACTION = Menu.FIRST + 1;
	private final int MENU_ITEM_3_ACTION = Menu.FIRST + 2;
	private final int MENU_ITEM_4_ACTION = Menu.FIRST + 3;
	private final int MENU_ITEM_5_ACTION = Menu.FIRST + 4;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The banner is detached, destroyed and rebuilt on each configuration change that this
		// activity handles itself. initAds adds the new banner back into advertiseLayout1.
		LinearLayout parent = (LinearLayout)m_adView1.getParent();
		parent.removeView(m_adView1);
		m_adView1.destroy();
		initAds();
	}
}
