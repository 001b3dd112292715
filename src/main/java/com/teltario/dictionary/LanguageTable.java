/*
 * Maps language codes to positions in DictionaryActivity's target-language list, the list without
 * its detect entry. The map is filled once in a static block. DictionaryActivity reads it to
 * preselect the target from the device locale and to label a detected language. Several codes
 * share one position, so either spelling finds the same language, and an unlisted code returns
 * null.
 */
package com.teltario.dictionary;

import java.util.HashMap;

public class LanguageTable {
    /**
     * Keys are case-sensitive, which is why variants differing only in case are listed separately;
     * values run from 0 to 37.
     */
    static final HashMap<String, Integer> ABBREVIATION_TO_POSITION = new HashMap<String, Integer>();

    static {
        ABBREVIATION_TO_POSITION.put("ar", 0);
        ABBREVIATION_TO_POSITION.put("bg", 1);
        ABBREVIATION_TO_POSITION.put("ca", 2);
        // Three codes lead to position 3 and four to position 4, including the bare "zh".
        ABBREVIATION_TO_POSITION.put("zh-chs", 3);
        ABBREVIATION_TO_POSITION.put("zh-CHS", 3);
        ABBREVIATION_TO_POSITION.put("zh-cn", 3);
        ABBREVIATION_TO_POSITION.put("zh-CHT", 4);
        ABBREVIATION_TO_POSITION.put("zh-cht", 4);
        ABBREVIATION_TO_POSITION.put("zh-tw", 4);
        ABBREVIATION_TO_POSITION.put("zh", 4);
        ABBREVIATION_TO_POSITION.put("cs", 5);
        ABBREVIATION_TO_POSITION.put("da", 6);
        ABBREVIATION_TO_POSITION.put("nl", 7);
        ABBREVIATION_TO_POSITION.put("en", 8);
        ABBREVIATION_TO_POSITION.put("et", 9);
        ABBREVIATION_TO_POSITION.put("fi", 10);
        ABBREVIATION_TO_POSITION.put("fr", 11);
        ABBREVIATION_TO_POSITION.put("de", 12);
        ABBREVIATION_TO_POSITION.put("el", 13);
        ABBREVIATION_TO_POSITION.put("ht", 14);
        // Each pair here gives the older and current code for one language; Locale.getLanguage has
        // returned the older forms "iw" and "in".
        ABBREVIATION_TO_POSITION.put("iw", 15);
        ABBREVIATION_TO_POSITION.put("he", 15);
        ABBREVIATION_TO_POSITION.put("hi", 16);
        ABBREVIATION_TO_POSITION.put("mww", 17);
        ABBREVIATION_TO_POSITION.put("hu", 18);
        ABBREVIATION_TO_POSITION.put("in", 19);
        ABBREVIATION_TO_POSITION.put("id", 19);
        ABBREVIATION_TO_POSITION.put("it", 20);
        ABBREVIATION_TO_POSITION.put("ja", 21);
        ABBREVIATION_TO_POSITION.put("ko", 22);
        ABBREVIATION_TO_POSITION.put("lv", 23);
        ABBREVIATION_TO_POSITION.put("lt", 24);
        ABBREVIATION_TO_POSITION.put("no", 25);
        ABBREVIATION_TO_POSITION.put("pl", 26);
        ABBREVIATION_TO_POSITION.put("pt", 27);
        ABBREVIATION_TO_POSITION.put("ro", 28);
        ABBREVIATION_TO_POSITION.put("ru", 29);
        ABBREVIATION_TO_POSITION.put("sk", 30);
        ABBREVIATION_TO_POSITION.put("sl", 31);
        ABBREVIATION_TO_POSITION.put("es", 32);
        ABBREVIATION_TO_POSITION.put("sv", 33);
        ABBREVIATION_TO_POSITION.put("th", 34);
        ABBREVIATION_TO_POSITION.put("tr", 35);
        ABBREVIATION_TO_POSITION.put("uk", 36);
        ABBREVIATION_TO_POSITION.put("vi", 37);
    }
}
