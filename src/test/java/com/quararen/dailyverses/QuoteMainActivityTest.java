/*
 * Tests QuoteMainActivity under Robolectric by starting it with a "Mode" extra and a Quotes extra,
 * then acting on it as a user would. Menu actions go through the action button, whose dialog rows
 * are chosen by condensed title. Results are read from the DailyQuote SQLite database, the
 * TextToSpeech shadow, started intents, toasts and view state. Ad behaviour is steered through
 * default shared preferences and connectivity broadcasts. Interstitial load and close callbacks
 * are posted to the main looper, so tests idle it before reading the counter.
 */
package com.quararen.dailyverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuoteMainActivityTest {
    /**
     * Id 7 and the third argument 1 reappear in the database checks below, for example as "7|1"
     * for QuoteID and GeneralQuote.
     */
    static final Quotes QUOTE = new Quotes(7, "The Lord is my shepherd", 1);

    /**
     * Returns the controller rather than the activity so a test can drive later lifecycle steps
     * such as pause and resume.
     */
    static ActivityController<QuoteMainActivity> screen(String mode, Quotes quote) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteMainActivity.class)
                .putExtra("Mode", mode)
                .putExtra("QuoteData", quote);
        return Robolectric.buildActivity(QuoteMainActivity.class, intent).setup();
    }

    static QuoteMainActivity open(String mode, Quotes quote) {
        return screen(mode, quote).get();
    }

    /** Clicks the action button and returns the rows of the context menu dialog that opens. */
    static ListView openMenu(QuoteMainActivity activity) {
        activity.findViewById(R.id.btnAction).performClick();
        // Relies on the click having shown an AlertDialog as the latest dialog; any other dialog
        // type fails the cast.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Condensed titles act as stable keys ("ps1" to "ps4") for the menu rows; each adapter item is
     * cast to MenuItem.
     */
    static List<String> condensedTitles(ListView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) rows.getAdapter().getItem(i)).getTitleCondensed().toString());
        }
        return titles;
    }

    static void pick(QuoteMainActivity activity, String condensedTitle) {
        ListView rows = openMenu(activity);
        // indexOf gives -1 for an absent title, so the assert reports the missing title instead of
        // clicking an invalid row.
        int row = condensedTitles(rows).indexOf(condensedTitle);
        assertTrue("no menu item " + condensedTitle, row >= 0);
        rows.performItemClick(null, row, rows.getAdapter().getItemId(row));
    }

    /**
     * Each row becomes its columns' text joined by "|": QuoteID 7, the verse and DayMonth "5-3"
     * give "7|The Lord is my shepherd|5-3". The connection is closed only after the cursor is
     * done.
     */
    static List<String> rows(QuoteMainActivity activity, String sql) {
        SQLiteDatabase db = activity.openOrCreateDatabase("DailyQuote", Context.MODE_PRIVATE, null);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        db.close();
        return rows;
    }

    static ShadowTextToSpeech speech(QuoteMainActivity activity) {
        // Reads the activity's ttlSpeech field directly, so the shadow reflects the engine the
        // screen itself uses.
        return shadowOf(activity.ttlSpeech);
    }

    static void networkChanged(QuoteMainActivity activity, boolean available) {
        // Builds a connected Wi-Fi network whose availability flag is the one under test.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, available, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        // The broadcast is delivered through the main looper, so it must be idled before view
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static int clickActionAndCount(QuoteMainActivity activity) {
        activity.findViewById(R.id.btnAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A result of -1 means the counter key was never written.
        return preferences().getInt("InterstitialAdCounter", -1);
    }

    @Test
    public void showsQuoteUnderAppCompatActionBar() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);

        TextView text = activity.findViewById(R.id.txtExpandReadingText);
        assertEquals(QUOTE.strQuoteText, text.getText().toString());
        // AppCompat's action_bar id shows the screen uses an AppCompat toolbar.
        assertNotNull((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar));
    }

    @Test
    public void menuOffersSaveOnlyForTodaysQuote() {
        // Save ("ps1") appears only in TodaysQuote mode; Favourites mode offers the other three.
        assertEquals(List.of("ps1", "ps2", "ps3", "ps4"),
                condensedTitles(openMenu(open("TodaysQuote", QUOTE))));
        assertEquals(List.of("ps2", "ps3", "ps4"), condensedTitles(openMenu(open("Favourites", QUOTE))));
    }

    @Test
    public void saveKeepsOneRowForTodayAndOtherDays() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);
        Calendar now = Calendar.getInstance();
        // The key is day and 1-based month with no padding, since Calendar.MONTH is 0-based; 5
        // March gives "5-3".
        String today = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1);
        now.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1);
        SQLiteDatabase db = activity.openOrCreateDatabase("DailyQuote", Context.MODE_PRIVATE, null);
        // Values follow the table's column order: QuoteID, PsalmText, a third column set to 1,
        // DayMonth. A row for another day checks that saving does not remove it.
        db.execSQL("insert into TodayQuote values (3, 'Earlier verse', 1, ?)", new Object[]{yesterday});
        db.close();

        // Saving twice must still leave one row for today.
        pick(activity, "ps1");
        pick(activity, "ps1");

        // Ordering by QuoteID puts yesterday's id 3 before today's id 7.
        assertEquals(List.of("3|Earlier verse|" + yesterday, "7|The Lord is my shepherd|" + today),
                rows(activity, "select QuoteID, PsalmText, DayMonth from TodayQuote order by QuoteID"));
    }

    @Test
    public void favouriteIsAddedOnce() {
        QuoteMainActivity activity = open("Favourites", QUOTE);

        pick(activity, "ps2");
        // The second add writes nothing and raises the toast checked below.
        pick(activity, "ps2");

        assertEquals(List.of("7|1"), rows(activity, "select QuoteID, GeneralQuote from QuoteFavourites"));
        assertEquals("Verse already exists in the Favourites list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakSpeaksTheQuoteAlsoAfterPauseAndResume() {
        ActivityController<QuoteMainActivity> screen = screen("TodaysQuote", QUOTE);
        QuoteMainActivity activity = screen.get();

        pick(activity, "ps3");

        assertEquals(QUOTE.strQuoteText, speech(activity).getLastSpokenText());
        // A short quote is spoken in one call that flushes the queue.
        assertEquals(TextToSpeech.QUEUE_FLUSH, speech(activity).getQueueMode());

        // After a pause and resume the same engine must still speak, not be shut down.
        screen.pause().resume();
        pick(activity, "ps3");

        assertFalse(speech(activity).isShutdown());
        assertEquals(QUOTE.strQuoteText, speech(activity).getLastSpokenText());
    }

    @Test
    public void speakQueuesLongTextInChunksCutAtSpaces() {
        // 1400 copies of "verse " trimmed give 8399 characters, long enough to be split.
        String text = "verse ".repeat(1400).trim();
        QuoteMainActivity activity = open("TodaysQuote", new Quotes(8, text, 1));

        pick(activity, "ps3");

        List<String> chunks = speech(activity).getSpokenTextList();
        assertTrue(chunks.size() > 1);
        // The second chunk opens with a space, so cuts fall just before spaces, and the join below
        // shows no character is lost.
        assertTrue(chunks.get(1).startsWith(" verse"));
        assertEquals(text, String.join("", chunks));
        // The last chunk is queued behind the earlier ones.
        assertEquals(TextToSpeech.QUEUE_ADD, speech(activity).getQueueMode());
    }

    @Test
    public void shareOffersTheQuoteAsPlainText() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);

        pick(activity, "ps4");

        // The share action starts a chooser, which wraps the actual send intent under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(QUOTE.strQuoteText));
    }

    @Test
    public void upItemClosesScreenAndShutsSpeechDown() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);
        ViewGroup toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        View up = null;
        // The up button is taken as the toolbar's ImageButton child; with several, the last one
        // wins, and with none, up stays null.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                up = toolbar.getChildAt(i);
            }
        }

        up.performClick();

        assertTrue(activity.isFinishing());
        // Leaving the screen both stops current speech and shuts the engine down.
        assertTrue(speech(activity).isStopped());
        assertTrue(speech(activity).isShutdown());
    }

    @Test
    public void bannerShowsOnlyWithNetworkAndAds() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);
        View banner = activity.findViewById(R.id.reAdview);
        // Banner visibility follows the broadcast availability flag: VISIBLE when available, GONE
        // when not.
        networkChanged(activity, true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        networkChanged(activity, false);
        assertEquals(View.GONE, banner.getVisibility());

        // commit() writes synchronously, so the next activity already sees ads as removed, and its
        // banner stays GONE even with a network.
        preferences().edit().putString("InAppRemovedAds", "1").commit();
        QuoteMainActivity adFree = open("TodaysQuote", QUOTE);
        networkChanged(adFree, true);
        assertEquals(View.GONE, adFree.findViewById(R.id.reAdview).getVisibility());
    }

    @Test
    public void interstitialShowsOnceAtCounterSixAndCounterWraps() {
        // Starting at 6, opening the screen and idling sets the counter to 1.
        preferences().edit().putInt("InterstitialAdCounter", 6).commit();
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);
        // Runs the posted interstitial load callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, preferences().getInt("InterstitialAdCounter", -1));

        // Shown and closed: a fresh interstitial loads and steps the counter. Then none shows.
        assertEquals(2, clickActionAndCount(activity));
        // A second click leaves the counter at 2, so no further interstitial was shown.
        assertEquals(2, clickActionAndCount(activity));
    }

    @Test
    public void interstitialIsNotShownBetweenCounterValues() {
        preferences().edit().putInt("InterstitialAdCounter", 3).commit();
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);
        shadowOf(Looper.getMainLooper()).idle();

        // From 3, one click only steps the counter to 4, without showing an interstitial.
        assertEquals(4, clickActionAndCount(activity));
    }

    @Test
    public void fontChoiceFourUsesMono() {
        // FontType "4" selects the mono font asset.
        preferences().edit().putString("FontType", "4").commit();
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);

        Typeface mono = Typeface.createFromAsset(activity.getAssets(), "fonts/mono.ttf");
        assertEquals(mono, ((TextView) activity.findViewById(R.id.txtExpandReadingText)).getTypeface());
        // The action button uses the same typeface as the quote text.
        assertEquals(mono, ((TextView) activity.findViewById(R.id.btnAction)).getTypeface());
    }

    @Test
    public void translatedTextIsShownAndShared() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);
        View english = activity.findViewById(R.id.btnTranslatetoEnglish);
        // The translate-to-English button stays hidden until a translation is displayed.
        assertFalse(english.isShown());

        // The first argument is the text shown on screen; the second is the text shared, placed at
        // the start of the share text before a newline.
        activity.ReplaceDescriptionText("Der Herr ist mein Hirte", "Der Herr, mein Hirte");

        assertEquals("Der Herr ist mein Hirte",
                ((TextView) activity.findViewById(R.id.txtExpandReadingText)).getText().toString());
        assertEquals(View.VISIBLE, english.getVisibility());
        pick(activity, "ps4");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Der Herr, mein Hirte\n"));
    }
}
