package com.quararen.dailyverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuoteMainActivityTest {
    static final Quotes QUOTE = new Quotes(7, "The Lord is my shepherd", 1);

    static QuoteMainActivity open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteMainActivity.class)
                .putExtra("Mode", mode)
                .putExtra("QuoteData", QUOTE);
        return Robolectric.buildActivity(QuoteMainActivity.class, intent).setup().get();
    }

    @Test
    public void showsQuoteUnderAppCompatActionBar() {
        QuoteMainActivity activity = open("TodaysQuote");

        TextView text = activity.findViewById(R.id.txtExpandReadingText);
        assertEquals(QUOTE.strQuoteText, text.getText().toString());
        assertNotNull((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar));
    }
}
