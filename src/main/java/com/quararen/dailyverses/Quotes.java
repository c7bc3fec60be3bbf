/*
 * Serializable holder for one verse, passed as the "QuoteData" intent extra; its public id, text
 * and type fields are filled once by the constructor.
 */
package com.quararen.dailyverses;

import java.io.Serializable;

public class Quotes implements Serializable {
        private static final long serialVersionUID = 1L;
        public int iQuotesID;
        public String strQuoteText;
        /**
         * Read by QuoteMainActivity as the quote type when the intent has no "QuoteType" extra.
         */
        public int iGeneralQuote;

        public Quotes(int quotesID, String inText, int inGeneralQuote) {
            iQuotesID = quotesID;
            strQuoteText = inText;
            iGeneralQuote = inGeneralQuote;
        }

    }
