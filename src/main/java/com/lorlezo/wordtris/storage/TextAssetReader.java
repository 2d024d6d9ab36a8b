/*
 * Reads a whole text asset through the app storage's asset manager into one string, turning any
 * I/O failure into a CrashReportException for the caller.
 */
package com.lorlezo.wordtris.storage;

import com.lorlezo.wordtris.crash.CrashReportException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextAssetReader {

    private final AppStorage storage;

    public TextAssetReader(AppStorage storage) {
        this.storage = storage;
    }

    public String readAsset(String asset) throws CrashReportException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(storage.getAssets().open(asset)));
            String line = reader.readLine();
            StringBuilder out = new StringBuilder();
            while (line != null) {
                // Each line, the last one included, gets a trailing newline, so a non-empty result
                // always ends with one and an empty asset gives an empty string.
                out.append(line + "\n");
                line = reader.readLine();
            }
            return out.toString();
        } catch (IOException e) {
            throw new CrashReportException(e);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                //Ignored.
            }
        }
    }

}
