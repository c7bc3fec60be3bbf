/*
 * Shows one verse received through the launching intent and offers a context menu to save it as
 * today's verse, add it to favourites, read it aloud or share it. onCreate creates two SQLite
 * tables and reads the mode, quote type and quote extras. Unless the "InAppRemovedAds" preference
 * is set, it also prepares ads. It then builds a TextToSpeech engine and applies the chosen font.
 * The shared ttlSpeech field is released in onPause and on back, and a new engine is built in
 * onResume, in ReplaceDescriptionText and when an utterance completes; strToLanguage picks its
 * locale each time. While the activity is resumed, a connectivity receiver shows or hides the
 * banner.
 */
package com.quararen.dailyverses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Extends the plain framework Activity, so the action bar is reached through an AppCompatDelegate
 * (see getDelegate) rather than an AppCompat base class.
 */
public class QuoteMainActivity extends Activity {
    private static final String LOGTAG = "NetworkListenerActivity";
    /**
     * Set in onCreate and used by newInterstitialAd as the context for each new interstitial.
     */
    private static Context oContext;
    /**
     * Shared handle that each menu handler reopens with openOrCreateDatabase and closes again
     * after use; onCreate closes it once the tables exist.
     */
    public static SQLiteDatabase db;
    /**
     * "TodaysQuote" makes the action button tag the menu as "SaveQuote", which adds the save item;
     * any other value gives the menu without it.
     */
    String strMode = "";
    /**
     * Written into the GeneralQuote column of QuoteFavourites and used in its duplicate check; it
     * falls back to the quote's own iGeneralQuote.
     */
    String strQuoteType = "";
    private String TAG = "PGGURU";
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    /**
     * Type, subtype and availability of the last network reported to the connectivity receiver.
     */
    private boolean mAvailable = false;
    private AdView adView;
    private RelativeLayout reAdview;
    Button btnTranslatetoEnglish;
    /**
     * "0" means ads are shown; any other stored value skips the ad setup and keeps the banner
     * hidden.
     */
    private String strRemoveAds = "0";
    /**
     * Decided once in onCreate from the load counter, and cleared after an interstitial is closed.
     */
    private boolean showInterstitialAd;
    TextToSpeech ttlSpeech;
    private String strCurrentEnglishText = "";
    /**
     * Text that is spoken and shared; ReplaceDescriptionText replaces it, while
     * strCurrentEnglishText keeps the original verse.
     */
    private String strCurrentSpeechText = "";
    Quotes oQuotes;
    private String strTranslatedText = "";
    /**
     * Matched in every onInit to pick the speech locale; "English" maps to Locale.US, and a value
     * outside the listed codes leaves the engine's default language.
     */
    private String strToLanguage = "English";
    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private ProgressDialog progressDialog;
    private AppCompatDelegate mDelegate;
    private InterstitialAd mInterstitialAd;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // oContext must be set before newInterstitialAd runs further down.
        super.onCreate(savedInstanceState);
        oContext = this;
        setContentView(R.layout.quotescreen);
        btnTranslatetoEnglish = findViewById(R.id.btnTranslatetoEnglish);
        // The tables that the save and favourites items write.
        db = openOrCreateDatabase("DailyQuote", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS TodayQuote (QuoteID INTEGER, PsalmText TEXT, GeneralQuote INTEGER, DayMonth TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS QuoteFavourites (QuoteID INTEGER, GeneralQuote INTEGER)");
        // Closing here means every later use must reopen the database, as the menu handlers do.
        db.close();

        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
        actionBar.setBackgroundDrawable(colorDrawable);


        // The intent must carry extras with a Quotes object under "QuoteData"; a missing
        // "QuoteType" falls back to the quote's iGeneralQuote, so 1 becomes "1".
        strMode = (String) getIntent().getExtras().get("Mode");
        strQuoteType = (String) getIntent().getExtras().get("QuoteType");
        oQuotes = (Quotes) getIntent().getSerializableExtra("QuoteData");
        if (strQuoteType == null) {
            strQuoteType = String.valueOf(oQuotes.iGeneralQuote);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        strRemoveAds = prefs.getString("InAppRemovedAds", "0");
        // adView is only looked up in this branch; the receiver touches it only under the same "0"
        // check.
        if (strRemoveAds.equals("0")) {
            adView = findViewById(R.id.bannerAdView);
            // Create the interstitial.
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();

            // The counter is advanced by onAdLoaded and wraps 6 to 1, so its value is 0 only
            // before the first load. An interstitial is offered on that first visit and whenever
            // the counter reads 6; for example, a stored 3 means none this time.
            int interstitialCounter;
            interstitialCounter = prefs.getInt("InterstitialAdCounter", 0);
            if (interstitialCounter == 0) {
                showInterstitialAd = true;
            } else if (interstitialCounter == 6) {
                showInterstitialAd = true;
            } else {
                showInterstitialAd = false;
            }
        }
        reAdview = findViewById(R.id.reAdview);
        // The locale is chosen from strToLanguage once the engine reports it is ready; an ERROR
        // status leaves the language unset.
        ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @SuppressWarnings("Duplicates")
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    if (strToLanguage.equals("English")) {
                        ttlSpeech.setLanguage(Locale.US); // for english
                    } else if (strToLanguage.equals("fr")) {
                        ttlSpeech.setLanguage(Locale.FRENCH);
                    } else if (strToLanguage.equals("es")) {
                        Locale locSpanish = new Locale("es", "ES");
                        ttlSpeech.setLanguage(locSpanish);
                    } else if (strToLanguage.equals("pt")) {
                        Locale locPortuguese = new Locale("pt", "Br");

                        ttlSpeech.setLanguage(locPortuguese);
                    } else if (strToLanguage.equals("ru")) {
                        Locale locRussian = new Locale("ru", "RU");

                        ttlSpeech.setLanguage(locRussian);
                    } else if (strToLanguage.equals("pl")) {
                        Locale locPolish = new Locale("pl", "PL");

                        ttlSpeech.setLanguage(locPolish);
                    } else if (strToLanguage.equals("it")) {
                        ttlSpeech.setLanguage(Locale.ITALIAN);
                    } else if (strToLanguage.equals("de")) {
                        ttlSpeech.setLanguage(Locale.GERMAN);
                    }
                }
            }
        });
        // Lets a finished utterance trigger the listener, which builds a replacement engine.
        ttlSpeech.setOnUtteranceCompletedListener(listener);

        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // On each connectivity broadcast, reads the attached NetworkInfo and shows the banner only
        // when the network is available and ads are not removed, loading a new ad each time it
        // becomes visible.
        mNetworkStateIntentReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo network = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    mTypeName = network.getTypeName();
                    mSubtypeName = network.getSubtypeName();
                    mAvailable = network.isAvailable();

                    if (mAvailable) {
                        if (strRemoveAds.equals("0")) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);
                            reAdview.setVisibility(View.VISIBLE);
                        } else {
                            reAdview.setVisibility(View.GONE);
                        }
                    } else {
                        reAdview.setVisibility(View.GONE);
                    }
                }
            }
        };

        // Both copies start as the original verse; only the speech copy is changed by
        // ReplaceDescriptionText.
        strCurrentEnglishText = oQuotes.strQuoteText;
        strCurrentSpeechText = oQuotes.strQuoteText;

        Button btnAction = findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The interstitial is shown, or loaded if not ready, before the menu opens, on
                // each press while showInterstitialAd holds.
                if (showInterstitialAd) {
                    showInterstitial();
                }

                // The tag is set before the menu is built, because onCreateContextMenu reads it to
                // pick the menu resource.
                if (strMode.equals("TodaysQuote")) {
                    v.setTag("SaveQuote");
                } else {
                    v.setTag("");
                }

                // The context menu is opened in code on a short press rather than waiting for a
                // long press.
                registerForContextMenu(v);
                openContextMenu(v);
            }
        });
        final TextView txtResult = findViewById(R.id.txtExpandReadingText);
        txtResult.setMovementMethod(new ScrollingMovementMethod());
        txtResult.setText(strCurrentEnglishText);

        SharedPreferences prefmanager = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "1" to "4" select Lucida, Times Roman, Arial or Mono; any other stored value keeps the
        // Lucida default.
        String strFontChoice = prefmanager.getString("FontType", "1");
        String strPathToFont = "fonts/lucida.ttf";
        if (strFontChoice.equals("1")) {//Lucida
            strPathToFont = "fonts/lucida.ttf";
        } else if (strFontChoice.equals("2")) {//TimesRoman
            strPathToFont = "fonts/timesroman.ttf";
        } else if (strFontChoice.equals("3")) {//Arial
            strPathToFont = "fonts/arial.ttf";
        } else if (strFontChoice.equals("4")) {//Mono
            strPathToFont = "fonts/mono.ttf";
        }

        Typeface font = Typeface.createFromAsset(getAssets(), strPathToFont);
        // Starts at the root view so the action bar and content views are all walked.
        applyFontRecursively((ViewGroup) findViewById(android.R.id.content).getRootView(), font);
    }

    // Applies the typeface to every plain TextView and Button in the view tree
    void applyFontRecursively(ViewGroup parent, Typeface font) {
        // loop through all of the children of the parent
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Nested groups are walked depth-first, so every level below the root is reached.
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyFontRecursively((ViewGroup) child, font);
            } else if (child != null) {
                // Button extends TextView, so exact class comparison is used instead of
                // instanceof; subclasses such as EditText keep their own typeface.
                if (child.getClass() == TextView.class) {
                    ((TextView) child).setTypeface(font);
                } else if (child.getClass() == Button.class) {
                    ((Button) child).setTypeface(font);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Speech is stopped and the engine released before the activity is finished.
        if (ttlSpeech != null) {
            ttlSpeech.stop();
            ttlSpeech.shutdown();
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register, unregister and register again leaves exactly one registration, which the
        // single unregister in onPause removes.
        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
        unregisterReceiver(mNetworkStateIntentReceiver);
        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
        if (ttlSpeech == null) {
            // onPause shut the engine down: build a fresh one, as a finished utterance does.
            listener.onUtteranceCompleted(null);
            // The listener is attached to the engine that onUtteranceCompleted just created.
            ttlSpeech.setOnUtteranceCompletedListener(listener);
        }
    }

    @Override
    protected void onPause() {
        // Speech is stopped and the engine is released whenever the activity leaves the
        // foreground; onResume builds a new one.
        if (ttlSpeech != null) {
            ttlSpeech.stop();
            ttlSpeech.shutdown();
            ttlSpeech = null;
        }

        super.onPause();
        // Pairs with the registration made in onResume.
        unregisterReceiver(mNetworkStateIntentReceiver);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();

        // The tag is always set by the action button's click handler before openContextMenu, so it
        // is non-null here; "SaveQuote" selects mnuscreenaction, anything else
        // mnunosavescreenaction.
        if (v.getTag().toString().equals("SaveQuote")) {
            inflater.inflate(R.menu.mnuscreenaction, menu);
        } else {
            inflater.inflate(R.menu.mnunosavescreenaction, menu);
        }
        
    }

    /**
     * Shows the given text in place of the verse and makes it the spoken and shared text, then
     * shows the translate button and builds a new speech engine. strCurrentEnglishText is left as
     * the original.
     */
    public void ReplaceDescriptionText(String strChosenLanguageText,
                                       String strChosenSpeechText) {
        TextView txtResult = findViewById(R.id.txtExpandReadingText);
        txtResult.setMovementMethod(new ScrollingMovementMethod());
        txtResult.setText(strChosenLanguageText);
        strCurrentSpeechText = strChosenSpeechText;
        btnTranslatetoEnglish.setVisibility(View.VISIBLE);

        // The old engine is shut down before its field is replaced by the new one.
        if (ttlSpeech != null) {
            ttlSpeech.shutdown();
        }
        ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @SuppressWarnings("Duplicates")
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    if (strToLanguage.equals("English")) {
                        ttlSpeech.setLanguage(Locale.US); // for english
                    } else if (strToLanguage.equals("fr")) {
                        ttlSpeech.setLanguage(Locale.FRENCH);
                    } else if (strToLanguage.equals("es")) {
                        Locale locSpanish = new Locale("es", "ES");
                        ttlSpeech.setLanguage(locSpanish);
                    } else if (strToLanguage.equals("pt")) {
                        Locale locPortuguese = new Locale("pt", "PT");
                        ttlSpeech.setLanguage(locPortuguese);
                    } else if (strToLanguage.equals("ru")) {
                        Locale locRussian = new Locale("ru", "RU");
                        ttlSpeech.setLanguage(locRussian);
                    } else if (strToLanguage.equals("pl")) {
                        Locale locPolish = new Locale("pl", "PL");
                        ttlSpeech.setLanguage(locPolish);
                    } else if (strToLanguage.equals("it")) {
                        ttlSpeech.setLanguage(Locale.ITALIAN);
                    } else if (strToLanguage.equals("de")) {
                        ttlSpeech.setLanguage(Locale.GERMAN);
                    }
                }
            }
        });
        // Completion callbacks go to the shared listener just as for the engine made in onCreate.
        ttlSpeech.setOnUtteranceCompletedListener(listener);
    }

    /**
     * Each completed utterance assigns a new engine to ttlSpeech with the same locale mapping. The
     * listener is not attached inside; onResume attaches it after calling this with a null id.
     */
    TextToSpeech.OnUtteranceCompletedListener listener = new TextToSpeech.OnUtteranceCompletedListener() {
        @Override
        public void onUtteranceCompleted(String utteranceId) {
            ttlSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @SuppressWarnings("Duplicates")
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        if (strToLanguage.equals("English")) {
                            ttlSpeech.setLanguage(Locale.US); // for english
                        } else if (strToLanguage.equals("fr")) {
                            ttlSpeech.setLanguage(Locale.FRENCH);
                        } else if (strToLanguage.equals("es")) {
                            Locale locSpanish = new Locale("es", "ES");
                            ttlSpeech.setLanguage(locSpanish);
                        } else if (strToLanguage.equals("pt")) {
                            Locale locPortuguese = new Locale("pt", "Br");
                            ttlSpeech.setLanguage(locPortuguese);
                        } else if (strToLanguage.equals("ru")) {
                            Locale locRussian = new Locale("ru", "RU");
                            ttlSpeech.setLanguage(locRussian);
                        } else if (strToLanguage.equals("pl")) {
                            Locale locPolish = new Locale("pl", "PL");
                            ttlSpeech.setLanguage(locPolish);
                        } else if (strToLanguage.equals("it")) {
                            ttlSpeech.setLanguage(Locale.ITALIAN);
                        } else if (strToLanguage.equals("de")) {
                            ttlSpeech.setLanguage(Locale.GERMAN);
                        }
                    }
                }
            });
        }
    };

    /**
     * Created lazily on first call and then reused, so every caller shares one delegate.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an interstitial bound to the ad unit from resources; its listener keeps the load
     * counter and reloads after each close.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(oContext);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            // Count loaded interstitials, wrapping from 6 back to 1.
            @Override
            public void onAdLoaded() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                int interstitialCounter;
                // Counter steps 0 to 1, 1 to 2 and so on up to 6, then 6 back to 1. For example,
                // after six loads it reads 6 and the next onCreate offers an interstitial; the
                // following load resets it to 1.
                interstitialCounter = prefs.getInt("InterstitialAdCounter", 0);
                if (interstitialCounter == 6) {
                    interstitialCounter = 1;
                } else {
                    interstitialCounter++;

                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("InterstitialAdCounter", interstitialCounter);
                // commit writes synchronously, so the next onCreate reads the new value.
                editor.commit();


            }

            // Once dismissed, stop showing interstitials here and prepare a fresh one.
            @Override
            public void onAdClosed() {
                // No further interstitial is shown in this activity instance after a close; the
                // fresh load still advances the counter.
                showInterstitialAd = false;
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
            }

            // Failures are ignored; the next showInterstitial call requests another load.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        return interstitialAd;
    }

    // Shows the interstitial if it is loaded, otherwise requests one.
    private void showInterstitial() {
        // An ad that is not loaded yet triggers a new request instead of being shown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Needs mInterstitialAd to exist, so it is only reached after newInterstitialAd has run in
     * onCreate.
     */
    private void loadInterstitial() {
        // Load the next interstitial.
        AdRequest request = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(request);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getTitleCondensed().toString().equals("ps1")) {
            Calendar calendar = Calendar.getInstance();
            // Day and month are joined without zero padding and MONTH is zero-based, so 5 March
            // gives "5-3".
            String strDayMonth = String.valueOf(calendar
                    .get(Calendar.DAY_OF_MONTH))
                    + "-"
                    + String.valueOf(calendar.get(Calendar.MONTH) + 1);
            db = openOrCreateDatabase("DailyQuote", MODE_PRIVATE, null);
            Cursor crSearch = db
                    .rawQuery(
                            "Select QuoteID,PsalmText,GeneralQuote from TodayQuote where DayMonth = '"
                                    + strDayMonth + "'", null);
            // The row count only selects the branch; both branches insert the same row.
            if (crSearch.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("QuoteID", oQuotes.iQuotesID);
                values.put("PsalmText", oQuotes.strQuoteText);
                // The saved GeneralQuote is always 1, independent of strQuoteType.
                values.put("GeneralQuote", 1);
                values.put("DayMonth", strDayMonth);
                db.insert("TodayQuote", null, values);
                crSearch.close();
                db.close();
                Toast.makeText(getBaseContext(),
                        "Verse has been saved for viewing later.",
                        Toast.LENGTH_SHORT).show();
            } else {
                // If today's date already has a row, it is deleted before the insert. Re-saving
                // therefore leaves one row for today, and rows for other days remain.
                db.execSQL("Delete from TodayQuote where DayMonth = ?", new Object[]{strDayMonth});
                ContentValues values = new ContentValues();
                values.put("QuoteID", oQuotes.iQuotesID);
                values.put("PsalmText", oQuotes.strQuoteText);
                values.put("GeneralQuote", 1);
                values.put("DayMonth", strDayMonth);
                db.insert("TodayQuote", null, values);
                Toast.makeText(getBaseContext(),
                        "Verse has been saved for viewing later.",
                        Toast.LENGTH_SHORT).show();
                crSearch.close();
                db.close();
            }
        } else if (item.getTitleCondensed().toString().equals("ps2")) {
            db = openOrCreateDatabase("DailyQuote", MODE_PRIVATE, null);
            Cursor crCheckQuote = db
                    .rawQuery(
                            "Select QuoteID from QuoteFavourites where QuoteID = "
                                    + oQuotes.iQuotesID
                                    + " and GeneralQuote = ?",
                            new String[]{strQuoteType});
            if (crCheckQuote.getCount() == 0) {
                ContentValues objQuoteSearch = new ContentValues();
                objQuoteSearch.put("QuoteID", oQuotes.iQuotesID);
                // The type is stored as text in an INTEGER column; SQLite's integer affinity
                // stores numeric text such as "1" as an integer.
                objQuoteSearch.put("GeneralQuote", strQuoteType);
                db.insert("QuoteFavourites", null, objQuoteSearch);
                crCheckQuote.close();
                db.close();
                Toast.makeText(getBaseContext(),
                        "Verse is entered in the Favourites list.", Toast.LENGTH_SHORT)
                        .show();
            } else {
                crCheckQuote.close();
                db.close();
                Toast.makeText(getBaseContext(),
                        "Verse already exists in the Favourites list", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (item.getTitleCondensed().toString().contains("ps3")) {
            // A rate of 0.7 is slower than the normal 1.0; it applies to every chunk queued below.
            ttlSpeech.setSpeechRate(.7f);
            // Long texts are split at spaces into chunks of about 3900 characters and queued
            if (strCurrentSpeechText.length() >= 3900) {
                int intTextLength = strCurrentSpeechText.length();
                ArrayList<String> arrSpeechChunks = new ArrayList<String>();
                // The chunk count is the length divided by 3900 and rounded up. For 8000
                // characters that gives 2 + 1 = 3. If the first space at or after 3900 is at 3905,
                // the first chunk is [0, 3905). Then 7805 is below 8000, so the next space, for
                // example at 7810, ends the second chunk. Finally 11710 reaches past the end, so
                // the third chunk is [7810, 8000).
                int intNoOfSplits = intTextLength / 3900 + (intTextLength % 3900 == 0 ? 0 : 1);
                int prevSpaceIndex = 0;
                int endSpaceIndex = strCurrentSpeechText.indexOf(" ", 3900);
                if (endSpaceIndex == -1) {
                    // no space left: take the rest of the text
                    endSpaceIndex = intTextLength;
                }
                for (int i = 1; i <= intNoOfSplits; i++) {
                    int nextSpaceIndex;
                    // Each chunk after the first starts with the space at which the previous one
                    // ended.
                    arrSpeechChunks.add(strCurrentSpeechText.substring(prevSpaceIndex, endSpaceIndex));
                    prevSpaceIndex = endSpaceIndex;
                    nextSpaceIndex = endSpaceIndex + 3900;
                    if (nextSpaceIndex < intTextLength) {
                        endSpaceIndex = strCurrentSpeechText.indexOf(" ", nextSpaceIndex);
                        if (endSpaceIndex == -1) {
                            endSpaceIndex = intTextLength;
                        }
                    } else {
                        endSpaceIndex = intTextLength;
                    }
                }
                for (int i = 0; i < arrSpeechChunks.size(); i++) {
                    // QUEUE_ADD plays the chunks in order, one after another; the short path uses
                    // QUEUE_FLUSH, which drops anything already queued.
                    ttlSpeech.speak(arrSpeechChunks.get(i), TextToSpeech.QUEUE_ADD, null);
                }
            } else {
                ttlSpeech.speak(strCurrentSpeechText, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else if (item.getTitleCondensed().toString().contains("ps4")) {
            // "ps4" shares the current speech text, which may be replaced text, followed by the
            // app name and store link, through a chooser.
            Intent intent = new Intent(
                    android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(
                    android.content.Intent.EXTRA_SUBJECT,
                    "Verse from Bible Daily Verses App");
            String texttoShare = strCurrentSpeechText + "\n App Name : Bible Daily Verses \n Link: https://play.google.com/store/apps/details?id=com.quararen.dailyverses&hl=en ";
            intent.putExtra(android.content.Intent.EXTRA_TEXT, texttoShare);
            startActivity(Intent.createChooser(intent, "Share via"));
        }
        // Every branch falls through to the superclass result; no branch reports the item as
        // handled itself.
        return super.onContextItemSelected(item);
    }
}
