package com.quararen.dailyverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuoteMainActivityTest {
    static final Quotes QUOTE = new Quotes(7, "The Lord is my shepherd", 1);

    static QuoteMainActivity open(String mode, Quotes quote) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteMainActivity.class)
                .putExtra("Mode", mode)
                .putExtra("QuoteData", quote);
        return Robolectric.buildActivity(QuoteMainActivity.class, intent).setup().get();
    }

    /** Clicks the action button and returns the rows of the context menu dialog that opens. */
    static ListView openMenu(QuoteMainActivity activity) {
        activity.findViewById(R.id.btnAction).performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static List<String> menuItems(QuoteMainActivity activity) {
        ListView rows = openMenu(activity);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            items.add(((MenuItem) rows.getAdapter().getItem(i)).getTitleCondensed().toString());
        }
        return items;
    }

    static void pick(QuoteMainActivity activity, String condensedTitle) {
        ListView rows = openMenu(activity);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((MenuItem) rows.getAdapter().getItem(i)).getTitleCondensed().toString().equals(condensedTitle)) {
                rows.performItemClick(null, i, rows.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + condensedTitle);
    }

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
        return shadowOf(activity.ttlSpeech);
    }

    @Test
    public void showsQuoteUnderAppCompatActionBar() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);

        TextView text = activity.findViewById(R.id.txtExpandReadingText);
        assertEquals(QUOTE.strQuoteText, text.getText().toString());
        assertNotNull((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar));
    }

    @Test
    public void menuOffersSaveOnlyForTodaysQuote() {
        assertEquals(List.of("ps1", "ps2", "ps3", "ps4"), menuItems(open("TodaysQuote", QUOTE)));
        assertEquals(List.of("ps2", "ps3", "ps4"), menuItems(open("Favourites", QUOTE)));
    }

    @Test
    public void saveKeepsOneRowForToday() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1);

        pick(activity, "ps1");
        pick(activity, "ps1");

        assertEquals(List.of("7|The Lord is my shepherd|" + today),
                rows(activity, "select QuoteID, PsalmText, DayMonth from TodayQuote"));
    }

    @Test
    public void favouriteIsAddedOnce() {
        QuoteMainActivity activity = open("Favourites", QUOTE);

        pick(activity, "ps2");
        pick(activity, "ps2");

        assertEquals(List.of("7|1"), rows(activity, "select QuoteID, GeneralQuote from QuoteFavourites"));
        assertEquals("Verse already exists in the Favourites list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakSpeaksTheQuote() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);

        pick(activity, "ps3");

        assertEquals(QUOTE.strQuoteText, speech(activity).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, speech(activity).getQueueMode());
    }

    @Test
    public void speakQueuesLongTextInChunksCutAtSpaces() {
        String text = "verse ".repeat(1400).trim();
        QuoteMainActivity activity = open("TodaysQuote", new Quotes(8, text, 1));

        pick(activity, "ps3");

        List<String> chunks = speech(activity).getSpokenTextList();
        assertTrue(chunks.size() > 1);
        assertTrue(chunks.get(1).startsWith(" verse"));
        assertEquals(text, String.join("", chunks));
        assertEquals(TextToSpeech.QUEUE_ADD, speech(activity).getQueueMode());
    }

    @Test
    public void shareOffersTheQuoteAsPlainText() {
        QuoteMainActivity activity = open("TodaysQuote", QUOTE);

        pick(activity, "ps4");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(QUOTE.strQuoteText));
    }
}
