/*
 * Serializable holder for one reading: numeric id, text and a type string, all public fields set
 * by the constructor, so an instance can travel as an intent extra.
 */
package com.quararen.dailyverses;

import java.io.Serializable;

public class Reading implements Serializable {
        private static final long serialVersionUID = 1L;
        public int iBibleReadingID;
        public String strReadingText;
        public String strReadingType;

        public Reading(int readingID, String inReadingText, String inReadingType) {
            iBibleReadingID = readingID;
            strReadingText = inReadingText;
            strReadingType = inReadingType;
        }

    }
