/*
 * Loads key=value translations for a language from a text asset and looks keys up, falling back to
 * the key itself when no translation exists. The constructor tries the full language code first.
 * If that asset cannot be read, it tries the part before the first underscore. getLanguage reports
 * whichever code loaded, or "" if neither did.
 */
package com.lorlezo.wordtris.util;

import com.lorlezo.wordtris.crash.CrashReportException;
import com.lorlezo.wordtris.storage.TextAssetReader;

import java.util.HashMap;
import java.util.Map;

public class Dictionary {
    private final Map<String, String> translations;
    private       String              language;

    //------------------------------------------------------------------------------
    public Dictionary(String language, TextAssetReader textAssetReader) {
        this.translations = new HashMap<>();
        this.language     = "";

        // A null or empty language loads nothing, so every translate call returns its key
        // unchanged.
        if ((language != null) && (language.length() != 0)) {
            if (!loadDictionary(language, textAssetReader)) {
                // For "pt_BR" this retries with "pt"; a code without an underscore is retried
                // unchanged.
                String[] parts = language.split("_");

                loadDictionary(parts[0], textAssetReader);
            }
        }
    }

    //------------------------------------------------------------------------------
    private boolean loadDictionary(String language, TextAssetReader textAssetReader) {
        boolean result;

        try {
			/*
			 * Load up the localised data. Each line is expected to hold a translation in the form
			 * key=value; lines that do not split into exactly two parts on an unescaped '=' are skipped.
			 */
            String[] lines = textAssetReader.readAsset("data/i8ln/" + language + ".dat").split("\n");
            for (String line : lines) {
                String[] parts = line.split("(?<!\\\\)=");
                if (parts.length == 2) {
                    translations.put(parts[0], parts[1]);
                }
            }

            // Set only after the asset was read, so a failed load leaves the language empty; "ms"
            // is recorded as "in".
            this.language = (language.equals("ms")) ? "in" : language;

            result = true;
        } catch (CrashReportException e) {
            System.out.println("No dictionary for " + language);

            result = false;
        }

        return result;
    }

    //------------------------------------------------------------------------------
    public String getLanguage() {
        return language;
    }

    //------------------------------------------------------------------------------
    public String translate(String key) {
        String value = translations.get(key);

        if (value != null) {
            return value;
        } else {
            return key;
        }
    }
}
