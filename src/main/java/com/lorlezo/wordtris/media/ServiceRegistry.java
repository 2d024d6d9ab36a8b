/*
 * Gathers the game's shared services in one object; other code registers each service through a
 * setter and reads it back through a getter. Settings and game state are fixed at construction.
 * Every other service is a plain mutable field, so calling a setter again replaces the earlier
 * reference and the last call wins. Nothing here checks arguments for null, so the order in which
 * setup code calls the setters decides what later getters see.
 */
package com.lorlezo.wordtris.media;

import com.lorlezo.wordtris.input.TouchQueue;
import com.lorlezo.wordtris.data.GameState;
import com.lorlezo.wordtris.data.Settings;
import com.lorlezo.wordtris.graphics.FontRenderer;
import com.lorlezo.wordtris.graphics.TextureAtlas;
import com.lorlezo.wordtris.graphics.TextureLoader;
import com.lorlezo.wordtris.game.GameBoard;
import com.lorlezo.wordtris.ui.DialogBox;
import com.lorlezo.wordtris.server.ServerClient;
import com.lorlezo.wordtris.storage.AppStorage;
import com.lorlezo.wordtris.storage.TextAssetReader;
import com.lorlezo.wordtris.util.DebugLog;
import com.lorlezo.wordtris.util.Dictionary;

/**
 * Holds shared services; only settings and the game state are set at construction, so every other
 * getter returns null until its setter has run.
 */
public class ServiceRegistry {
	/**
	 * Final, so getSettings returns the same instance for the registry's whole life.
	 */
	private final Settings settings;
	private final GameState gameState;
	
	private TextureCache textureCache;
	private DialogBox dialogBox;
	private FontRenderer fontRenderer;
	private GameBoard gameBoard;
	private Dictionary dictionary;
	private EntityList entityList;
	/**
	 * Typed AppStorage but named assetProvider; TextureCache is also built from an AppStorage and
	 * opens its images through getAssets on it.
	 */
	private AppStorage assetProvider;
	private ServerClient serverClient;
	private SoundManager soundManager;
	private TextureAtlas textureAtlas;
	private TextureLoader textureLoader;
	private TextAssetReader textAssetReader;
	private TouchQueue touchQueue;
	private DebugLog debugLog;
	
	/**
	 * Neither argument is checked, so a null passed here is exactly what getSettings or
	 * getGameState later returns.
	 */
	public ServiceRegistry(Settings settings, GameState gameState) {
		this.settings = settings;
		this.gameState = gameState;
	}

	public DialogBox getDialogBox() {
		return dialogBox;
	}
	
	public FontRenderer getFontRenderer() {
		return fontRenderer;
	}

	public GameState getGameState() {
		return gameState;
	}

	public GameBoard getGameBoard() {
		return gameBoard;
	}
	
	public Dictionary getDictionary() {
		return dictionary;
	}

	public AppStorage getAssetProvider() {
		return assetProvider;
	}
	
	public ServerClient getServerClient() {
		return serverClient;
	}

	public Settings getSettings() {
		return settings;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public TextureAtlas getTextureAtlas() {
		return textureAtlas;
	}

	public TouchQueue getTouchQueue() {
		return touchQueue;
	}

	public DebugLog getDebugLog() {
		return debugLog;
	}

	/**
	 * textAssetReader, textureLoader, entityList and textureCache can be set here but have no getter
	 * in this class.
	 */
	public void setTextAssetReader(TextAssetReader textAssetReader) {
		this.textAssetReader = textAssetReader;
	}
	
	public void setDialogBox(DialogBox dialogBox) {
		this.dialogBox = dialogBox;
	}
	
	public void setFontRenderer(FontRenderer fontRenderer) {
		this.fontRenderer = fontRenderer;
	}

	public void setGameBoard(GameBoard gameBoard) {
		this.gameBoard = gameBoard;
	}
	
	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void setEntityList(EntityList entityList) {
		this.entityList = entityList;
	}

	public void setAssetProvider(AppStorage assetProvider) {
		this.assetProvider = assetProvider;
	}

	public void setServerClient(ServerClient serverClient) {
		this.serverClient = serverClient;
	}

	/**
	 * A SoundManager built with an empty sounds array is accepted here; it still opens every music
	 * track.
	 */
	public void setSoundManager(SoundManager soundManager) {
		this.soundManager = soundManager;
	}

	public void setTextureAtlas(TextureAtlas textureAtlas) {
		this.textureAtlas = textureAtlas;
	}

	public void setTextureLoader(TextureLoader textureLoader) {
		this.textureLoader = textureLoader;
	}

	public void setTextureCache(TextureCache textureCache) {
		this.textureCache = textureCache;
	}

	public void setTouchQueue(TouchQueue touchQueue) {
		this.touchQueue = touchQueue;
	}

	public void setDebugLog(DebugLog debugLog) {
		this.debugLog = debugLog;
	}
}
