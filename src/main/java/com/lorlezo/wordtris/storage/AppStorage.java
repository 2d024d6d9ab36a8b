/*
 * Keeps the app's file locations and asset access: init sets the log, settings and game file paths
 * in a given directory, setAssets supplies the asset manager, and the load and save methods move
 * settings and game state between those files and parsed XML elements. Errors while loading or
 * saving are logged rather than thrown, so a failed load just returns null. init and setAssets
 * must run before the methods that use the files or the assets.
 */
package com.lorlezo.wordtris.storage;

import android.content.res.AssetManager;

import com.lorlezo.wordtris.data.GameState;
import com.lorlezo.wordtris.data.Settings;
import com.lorlezo.wordtris.util.DebugLog;
import com.lorlezo.wordtris.util.XmlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public class AppStorage {
    private AssetManager assets;
    private final DebugLog logger;
    private File logFile;
    private File settingsFile;
    private File gameFile;

    public AppStorage(DebugLog logger) {
        this.logger = logger;
    }

    /**
     * Returns null both for an empty or missing file, since File.length reports 0 for either, and
     * for any read or parse failure. Lines are joined without newline characters before parsing.
     */
    private Element parseXmlFile(File source) {
        String line;
        if (source.length() == 0) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(source));
            line = reader.readLine();
            while (line != null) {
                buffer.append(line);
                line = reader.readLine();
            }
            reader.close();
            Element root = XmlUtil.parseDocument(buffer.toString()).getDocumentElement();
            return root;
        } catch (Exception e) {
            logger.logMessage("Failed to load file");
            logger.logException(e);
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                //Ignored.
            }
        }
        return null;
    }

    /**
     * Reports whether the asset can be opened, closing the stream straight away; any IOException
     * from open means false.
     */
    public boolean assetExists(String path) {
        InputStream in = null;
        try {
            in = assets.open(path);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                // Ignored.
            }
        }
        return true;
    }

    public AssetManager getAssets() {
        return assets;
    }

    public Element loadGame() {
        return parseXmlFile(gameFile);
    }

    public Element loadSettings() {
        return parseXmlFile(settingsFile);
    }

    public void saveGame(GameState state) {
        BufferedWriter out = null;
        String str = state.toXml();
        try {
            // Parse first so that malformed XML is never written to disk
            XmlUtil.parseDocument(str);
            // FileWriter replaces the previous contents of the game file; the settings save below
            // writes its file the same way.
            out = new BufferedWriter(new FileWriter(gameFile));
            out.write(str);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.logException(e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                //Ignored.
            }
        }
    }

    public void saveSettings(Settings settings) {
        BufferedWriter writer = null;
        String str = settings.toXml();
        try {
            // Parse first so that malformed XML is never written to disk
            XmlUtil.parseDocument(str);
            writer = new BufferedWriter(new FileWriter(settingsFile));
            writer.write(str);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            logger.logException(e);
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                //Ignored.
            }
        }
    }

    public void setAssets(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Must run before loadGame, loadSettings, saveGame or saveSettings, which use these file
     * paths.
     */
    public void init(File directory) {
        logFile = new File(directory, "log.txt");
        settingsFile = new File(directory, "settings.xml");
        gameFile = new File(directory, "game.xml");
        // Truncate the log once it grows beyond 1 MB
        if (logFile.length() > 1024 * 1024) {
            PrintWriter out = null;
            try {
                // Opening a PrintWriter on the file already empties it, so the log starts over
                // once it passes 1,048,576 bytes; a failure here is only printed.
                out = new PrintWriter(logFile);
                out.print("");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) out.close();
                } catch (Exception e) {
                    //Ignored.
                }
            }
        }
    }
}
