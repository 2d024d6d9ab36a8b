/*
 * Shows the player's local best scores and server leaderboards in six views chosen with the
 * previous and next buttons. onEnter reads four local scores from settings and calls
 * loadHighscores, which fetches a table of 7 categories by 10 entries on a background thread.
 * update polls the volatile loadFinished flag, measures names once the fetch ends, then animates
 * scrolling of wide names and handles the buttons. render draws view selectedMode: 0 is local
 * scores, 1 is daily winners from category 6, and 2 to 5 each show one category. A null table
 * after loading shows failure text and a retry button on the server views.
 */
package com.lorlezo.wordtris.scene;

import java.text.ParseException;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.wordtris.collision.ButtonCollision;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.data.LevelData;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.Rect;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.ui.Button2;
import com.lorlezo.wordtris.ui.TouchPoint;
import com.lorlezo.wordtris.media.ServiceRegistry;
import com.lorlezo.wordtris.server.ServerClient;
import com.lorlezo.wordtris.server.ServerException;

public class HighscoresScreen extends Screen {
	/**
	 * Letter arrays passed to the inherited drawText for view headings.
	 */
	private static final char[] personalTitle = new char[] {'P', 'E', 'R',
		'S', 'O', 'N', 'A', 'L'};
	private static final char[] classicTitle = new char[] {'C', 'L', 'A',
		'S', 'S', 'I', 'C'};
	private static final char[] timedTitle = new char[] {'T', 'I', 'M',
		'E', 'D'};
	private static final char[] easyTitle = new char[] {'E', 'A', 'S', 'Y'};
	private static final char[] hardTitle = new char[] {'H', 'A', 'R', 'D'};
	private static final char[] dailyTitle = new char[] {'D', 'A', 'I', 'L', 'Y'};
	private static final char[] winnersTitle = new char[] {'W', 'I', 'N',
		'N', 'E', 'R', 'S'};
	
	private final Button2 previousButton, backButton, nextButton;
	private final Button2 retryButton;
	
	/**
	 * Kept between 0 and 5 by the clamps in update.
	 */
	private int selectedMode;
	private int state;
	private final String[] headings;
	/**
	 * Written by the loader thread and read on the update and render path; volatile makes the new
	 * reference visible there; null after loading means the fetch failed.
	 */
	private volatile LevelData[][] highscores;
	/**
	 * Read and written only on the update path: true from loadHighscores until update sees
	 * loadFinished.
	 */
	private boolean loading;
	/**
	 * Set in a finally block, so it becomes true however the loader thread ends, and loading is
	 * always cleared afterwards.
	 */
	private volatile boolean loadFinished;
	/**
	 * Reused for every row; holds a clip area in scaled pixels rather than layout units.
	 */
	private final Rect clipBounds;

	public HighscoresScreen(ServiceRegistry game, QuadBatch renderer,
			float scaleX, float scaleY) {
		super(game, renderer, scaleX, scaleY, true);

		// Builds paths letter_0 to letter_25 for the inherited letterTextures field.
		letterTextures = new GlyphQuad[26];

		for (int i = 0; i < letterTextures.length; i++) {
			letterTextures[i] = atlas.getSprite("gfx/tiles/letter_"
						+ i + ".png", true);
		}

		previousButton = new Button2("gfx/highscores_screen/previous_button.png",
				game.getTextureAtlas());
		previousButton.x = 5;
		previousButton.y = 710;
		nextButton = new Button2("gfx/highscores_screen/next_button.png",
				game.getTextureAtlas());
		nextButton.x = 325;
		nextButton.y = 710;
		backButton = new Button2("gfx/highscores_screen/back_button.png",
				game.getTextureAtlas());
		backButton.x = 165;
		backButton.y = 710;
		retryButton = new Button2("gfx/highscores_screen/retry_button.png",
				game.getTextureAtlas());
		retryButton.x = 137;
		retryButton.y = 485;
		// Holds the four local scores as strings, filled in onEnter.
		headings = new String[4];
		clipBounds = new Rect();
	}

	private void stepFade() {
		Tweener t = session.getTween();

		t.step();

		if (t.isFinished()) {
			if (state == 2) {
				session.setScreen(1);
			} else if (state == 0) {
				state = 1;
			}
		}
	}

	private void loadHighscores() {
		// All flags are set before the thread starts; loadFinished is reset so a flag left by an
		// earlier fetch cannot end this load at once.
		backButton.disabled = true;
		previousButton.disabled = true;
		nextButton.disabled = true;
		loading = true;
		loadFinished = false;

		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					ServerClient client = game.getServerClient();
					highscores = client.fetchHighScores();
				} catch (ServerException se) {
					highscores = null;
				} catch (ParseException se) {
					highscores = null;
				} finally {
					loadFinished = true;
				}				
			}
		};
		t.start();
	}

	@Override
	public void update() {
		updateBackground();

		if (!session.getTween().isFinished()) {			
			stepFade();
		} else {
			// Until the fetch ends, no input is read and no names scroll.
			if (loading) {
				if (loadFinished) {
					if (highscores != null) {
						// names at least 220 px wide get scrolled inside their column
						for (int category = 0; category < 7; category++) {
							for (int i = 0; i < 10; i++) {
								if (highscores[category][i] != null) {
									// Width is measured at size 30, the same size render uses for
									// names; scrollX 80 is the name column's left edge and
									// scrollDelay is the number of updates before scrolling
									// begins.
									highscores[category][i].nameWidth = 
											textRenderer.measureWidth(1, highscores[category][i].name,
												30);
									highscores[category][i].scrolling = 
										(highscores[category][i].nameWidth >= 220);
									highscores[category][i].scrollX = 80;
									highscores[category][i].scrollDelay = 120;									
								}
							}
						}
					}
					
					// Cleared on failure too, so the failure text replaces the loading message.
					loading = false;
				}
			} else {
				if (highscores != null) {
					for (int category = 0; category < 7; category++) {
						for (int i = 0; i < 10; i++) {
							if (highscores[category][i] != null) {
								// On the local view, every entry returns to rest, so moving to a
								// server view starts each name from the left edge.
								if (selectedMode == 0) {
									highscores[category][i].scrollX = 80;
									highscores[category][i].scrollDelay = 120;
								} else {
									// For nameWidth 250: after 120 updates scrollX falls by one
									// per update, from 80 until it reaches -251 (331 steps), then
									// returns to 80 with a new 120-update wait.
									if (highscores[category][i].scrolling) {
										highscores[category][i].scrollDelay--;
										if (highscores[category][i].scrollDelay <= 0) {
											highscores[category][i].scrollX--;
											if (highscores[category][i].scrollX
													+ highscores[category][i].nameWidth < 0) {
												highscores[category][i].scrollX = 80;
												highscores[category][i].scrollDelay = 120;
											}
										}
									}
								}
							}
						}
					}
				}
				
				// Drained once per idle frame, so touches arriving while loading or fading are not
				// seen by this update.
				TouchEvent touch = game.getTouchQueue().drain();
				TouchPoint point = new TouchPoint(touch.x, touch.y,
						touch.held);

				// Only one action runs per frame; because of short-circuiting, consumeBackPress is
				// only called when the previous, next and back buttons are not pressed.
				if (ButtonCollision.isPressed(previousButton, point.x, point.y)) {
					selectedMode--;
					if (selectedMode < 0) selectedMode = 0;
				} else if (ButtonCollision.isPressed(nextButton, point.x, point.y)) {
					selectedMode++;
					// At selectedMode 5, next gives 6, which is set back to 5.
					if (selectedMode >= 6) selectedMode = 5;
				} else if (ButtonCollision.isPressed(backButton, point.x, point.y)
						|| session.consumeBackPress()) {
					state = 2;
					session.fadeOut();
				} else if (selectedMode != 0
						&& highscores == null
						&& ButtonCollision.isPressed(retryButton, point.x, point.y)) {
					loadHighscores();
				}
				
				// Recomputed each idle frame; right after a retry, loading is true, so all three
				// buttons are disabled.
				backButton.disabled = loading;
				previousButton.disabled = loading || ((selectedMode - 1) < 0);
				nextButton.disabled = loading || ((selectedMode + 1) >= 6);
			}
		}
	}

	@Override
	public void render(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0.0f);

		renderer.enableArrays();

		renderer.setOffset(0, 0);

		drawBackground();
		
		// The message is laid out over the full 480 by 800 area.
		if (loading) {
			rect.left = 0;
			rect.top = 0;
			rect.right = 480;
			rect.bottom = 800;
			textRenderer.queueText(1, 1, "Retrieving highscores", 30, rect,
					1, 1, 0, null);
		} else {
			switch (selectedMode) {
			case 0:
				drawText(personalTitle, 40, 40);
				drawText(classicTitle, 65, 190);
				drawText(easyTitle, 20, 265);
				drawText(hardTitle, 260, 265);

				// Here right and bottom act as width and height, as the y += rect.bottom steps
				// below show.
				rect.left = 20;
				rect.top = 340;
				rect.right = 200;
				rect.bottom = 50;

				// headings follow onEnter's order: category 0, 3, 1 and 4 for classic easy,
				// classic hard, timed easy and timed hard.
				textRenderer.queueText(1, 1, headings[0],
						40, rect,
						1, 1, 0, null);

				rect.left = 260;
				rect.top = 340;
				rect.right = 200;
				rect.bottom = 50;

				textRenderer.queueText(1, 1, headings[1],
						40, rect,
						1, 1, 0, null);

				drawText(timedTitle, 115, 440);
				drawText(easyTitle, 20, 515);
				drawText(hardTitle, 260, 515);

				rect.left = 20;
				rect.top = 590;
				rect.right = 200;
				rect.bottom = 50;

				textRenderer.queueText(1, 1, headings[2],
						40, rect,
						1, 1, 0, null);

				rect.left = 260;
				rect.top = 590;
				rect.right = 200;
				rect.bottom = 50;

				textRenderer.queueText(1, 1, headings[3],
						40, rect,
						1, 1, 0, null);
				break;
				
			case 1:
				if (highscores == null) {
					rect.left = 0;
					rect.top = 0;
					rect.right = 480;
					rect.bottom = 800;
					textRenderer.queueText(1, 1, "Failed to retrieve\nhighscores",
							30, rect, 1,
							1, 0, null);
					drawButton(retryButton);
				} else {
					drawText(dailyTitle, 115, 40);
					drawText(winnersTitle, 65, 100);
					
					// Rows are 50 units tall starting at y 180, so ten rows end at 680, above the
					// buttons at 710.
					int y = 180;
					for (int i = 0; i < 10; i++) {
						if (highscores[6][i] == null) break;
						
						rect.left = 25;
						rect.top = y + 2;
						rect.right = 50;
						rect.bottom = 50;
						textRenderer.queueText(1, 1, highscores[6][i].date, 20,
								rect, 2, 1, 0,
								null);

						// The name starts at its scrollX, while the clip stays fixed at the column
						// from 80 that is 240 wide.
						rect.left = highscores[6][i].scrollX;
						rect.top = y;
						rect.right = 240;
						rect.bottom = 50;
						
						clipBounds.left = (int) (80.0f * scaleX);
						// Converts the row's lower edge to a distance from the bottom of the
						// 800-unit layout, then to pixels: y 180 gives 570 times scaleY.
						clipBounds.top = (int) ((800 - y - 50) * scaleY);
						clipBounds.right = (int) (240 * scaleX);
						clipBounds.bottom = (int) (50 * scaleY);
						
						textRenderer.queueText(1, 1, String.valueOf(highscores[6][i].name),
								30,
								rect, 0, 1, 0,
								clipBounds);

						rect.left = 320;
						rect.top = y;
						rect.right = 140;
						rect.bottom = 50;
						textRenderer.queueText(1, 1, String.valueOf(highscores[6][i].score),
								30, rect,
								2, 1, 0, null);
						
						y += rect.bottom;
					}						
				}
				break;
			
			default:
				if (highscores == null) {
					rect.left = 0;
					rect.top = 0;
					rect.right = 480;
					rect.bottom = 800;
					textRenderer.queueText(1, 1, "Failed to retrieve\nhighscores",
							30, rect, 1,
							1, 0, null);
					drawButton(retryButton);
				} else {
					// Maps the view to a category row: views 2, 3, 4 and 5 use rows 0, 3, 1 and 4,
					// matching the local headings.
					int upper = 0;
					
					switch (selectedMode - 2) {
					case 0:
						drawText(classicTitle, 65, 40);
						drawText(easyTitle, 140, 100);
						upper = 0;
						break;
					case 1:
						drawText(classicTitle, 65, 40);
						drawText(hardTitle, 140, 100);
						upper = 3;
						break;
					case 2:
						drawText(timedTitle, 115, 40);
						drawText(easyTitle, 140, 100);
						upper = 1;
						break;
					// Covers selectedMode 5.
					default:
						drawText(timedTitle, 115, 40);
						drawText(hardTitle, 140, 100);
						upper = 4;
						break;
					}
					
					int y = 180;
					for (int i = 0; i < 10; i++) {
						// A page may hold fewer than 10 scores, so it ends at the first empty entry.
						if (highscores[upper][i] == null) break;

						rect.left = 20;
						rect.top = y;
						rect.right = 50;
						rect.bottom = 50;
						// Shows the rank, counting from 1.
						textRenderer.queueText(1, 1, String.valueOf(i + 1), 30,
								rect, 2, 1, 0,
								null);

						rect.left = highscores[upper][i].scrollX;
						rect.top = y;
						rect.right = 240;
						rect.bottom = 50;
						
						clipBounds.left = (int) (80.0f * scaleX);
						clipBounds.top = (int) ((800 - y - 50) * scaleY);
						clipBounds.right = (int) (240 * scaleX);
						clipBounds.bottom = (int) (50 * scaleY);

						textRenderer.queueText(1, 1, highscores[upper][i].name,
								30, rect,
								0, 1, 0, clipBounds);

						rect.left = 320;
						rect.top = y;
						rect.right = 140;
						rect.bottom = 50;
						textRenderer.queueText(1, 1, String.valueOf(highscores[upper][i].score),
								30, rect,
								2, 1, 0, null);
						y += rect.bottom;
					}					
				}
				break;
			}
		}
		
		// The three buttons are drawn in every view, including while loading.
		drawSmallButton(previousButton);
		drawSmallButton(backButton);
		drawSmallButton(nextButton);
	}

	@Override
	public void onEnter() {
		loadTheme();

		session.fadeIn();
		selectedMode = 0;
		state = 0;
		headings[0] = String.valueOf(settings.getHighscore(0));
		headings[1] = String.valueOf(settings.getHighscore(3));
		headings[2] = String.valueOf(settings.getHighscore(1));
		headings[3] = String.valueOf(settings.getHighscore(4));
		loadHighscores();
	}
}
