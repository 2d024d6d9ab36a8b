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
 * Holds shared services; only settings and environment are set at construction, so every other
 * getter returns null until its setter has run.
 */
public class ServiceRegistry {
	private final Settings settings;
	private final GameState environment;
	
	private TextureCache textureCache;
	private DialogBox scene;
	private FontRenderer canvas;
	private GameBoard renderer;
	private Dictionary dialog;
	private EntityList entityList;
	private AppStorage assetProvider;
	private ServerClient serverClient;
	private SoundManager soundManager;
	private TextureAtlas graphics;
	private TextureLoader layout;
	private TextAssetReader listener;
	private TouchQueue palette;
	private DebugLog screen;
	
	/**
	 * Neither argument is checked for null.
	 */
	public ServiceRegistry(Settings settings, GameState environment) {
		this.settings = settings;
		this.environment = environment;
	}

	public DialogBox getScene() {
		return scene;
	}
	
	public FontRenderer getCanvas() {
		return canvas;
	}

	public GameState getEnvironment() {
		return environment;
	}

	public GameBoard getRenderer() {
		return renderer;
	}
	
	public Dictionary getDialog() {
		return dialog;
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

	public TextureAtlas getGraphics() {
		return graphics;
	}

	public TouchQueue getPalette() {
		return palette;
	}

	public DebugLog getScreen() {
		return screen;
	}

	/**
	 * listener, layout, entityList and textureCache can be set here but have no getter in this
	 * class.
	 */
	public void setListener(TextAssetReader listener) {
		this.listener = listener;
	}
	
	public void setScene(DialogBox scene) {
		this.scene = scene;
	}
	
	public void setCanvas(FontRenderer canvas) {
		this.canvas = canvas;
	}

	public void setRenderer(GameBoard renderer) {
		this.renderer = renderer;
	}
	
	public void setDialog(Dictionary dialog) {
		this.dialog = dialog;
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

	public void setSoundManager(SoundManager soundManager) {
		this.soundManager = soundManager;
	}

	public void setGraphics(TextureAtlas graphics) {
		this.graphics = graphics;
	}

	public void setLayout(TextureLoader layout) {
		this.layout = layout;
	}

	public void setTextureCache(TextureCache textureCache) {
		this.textureCache = textureCache;
	}

	public void setPalette(TouchQueue palette) {
		this.palette = palette;
	}

	public void setScreen(DebugLog screen) {
		this.screen = screen;
	}
}
