package com.lorlezo.stubs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the game server (not the real one): answers the scripts ServerClient and
 * CrashReporter post to under /wordtris/, from scores kept in memory.
 * <ul>
 * <li>a.php: signs a user up; the name is shown in place of the player id in the lists.</li>
 * <li>b.php / e.php: record a game score under its mode, a daily score under its letters.</li>
 * <li>c.php: the best scores, up to ten, of each mode 0-5 (type = mode) and the daily winners (type 6).</li>
 * <li>d.php: today's challenge: seed, 99 letters made from the seed, seconds left, the winner.</li>
 * <li>h.php: the licence check; this stand-in always refuses (online 1).</li>
 * <li>crash.php: prints each crash report and keeps it.</li>
 * </ul>
 */
public class GameServerStub extends LoopbackServer {
	/** Letter weights of the game's own tiles. */
	private static final String LETTERS = "EEEEEEEEEEEEAAAAAAAAAIIIIIIIIIOOOOOOOONNNNNNRRRRRRTTTTTTLLLLSSSSUUUUDDDDGGGBBCCMMPPFFHHVVWWYYKJXQZ";
	private static final long DAY = 24 * 3600 * 1000L;

	private static class Score {
		final String player;
		final int score;
		final Date date = new Date();

		Score(String player, int score) {
			this.player = player;
			this.score = score;
		}
	}

	private final Map<String, String> names = new HashMap<>();
	private final Map<String, List<Score>> scores = new HashMap<>();
	private final List<String> dailyLetters = new ArrayList<>();
	private final List<String> crashReports = new ArrayList<>();

	public GameServerStub() throws IOException {
		super("/wordtris/");
	}

	public synchronized List<String> getCrashReports() {
		return new ArrayList<>(crashReports);
	}

	@Override
	protected synchronized String answer(String call, Map<String, List<String>> form) {
		switch (call) {
		case "a.php":
			names.put(value(form, "a"), value(form, "c").isEmpty() ? value(form, "a") : value(form, "c"));
			return "<response><result>0</result></response>";
		case "b.php":
			record("mode" + value(form, "b"), value(form, "a"), value(form, "d"));
			return "<response><result>0</result></response>";
		case "e.php":
			String letters = value(form, "b");
			if (!dailyLetters.contains(letters)) {
				dailyLetters.add(0, letters);
			}
			record(letters, value(form, "a"), value(form, "c"));
			return "<response><result>0</result></response>";
		case "c.php":
			return highscores();
		case "d.php":
			return challenge();
		case "h.php":
			return "<response><online>1</online></response>";
		case "crash.php":
			String report = value(form, "stacktrace");
			System.out.println("Crash report received:\n" + report);
			crashReports.add(report);
			return "<response><result>0</result></response>";
		}
		return null;
	}

	private void record(String list, String player, String score) {
		List<Score> entries = scores.computeIfAbsent(list, k -> new ArrayList<>());
		entries.add(new Score(player, Integer.parseInt(score)));
		entries.sort((a, b) -> b.score - a.score);
	}

	private String name(String player) {
		return names.containsKey(player) ? names.get(player) : player;
	}

	private static String row(int pos, String name, int type, int score, Date date) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		return "<highscore><pos>" + pos + "</pos><name>" + name.replace("&", "&amp;").replace("<", "&lt;") + "</name><type>" + type + "</type><score>" + score
				+ "</score><date>" + format.format(date) + "</date></highscore>";
	}

	private String highscores() {
		StringBuilder xml = new StringBuilder("<response><highscores>");
		for (int type = 0; type < 6; type++) {
			List<Score> entries = scores.getOrDefault("mode" + type, new ArrayList<>());
			for (int pos = 0; pos < Math.min(10, entries.size()); pos++) {
				Score s = entries.get(pos);
				xml.append(row(pos, name(s.player), type, s.score, s.date));
			}
		}
		for (int pos = 0; pos < Math.min(10, dailyLetters.size()); pos++) {
			Score best = scores.get(dailyLetters.get(pos)).get(0);
			xml.append(row(pos, name(best.player), 6, best.score, best.date));
		}
		return xml.append("</highscores></response>").toString();
	}

	/** Today's letters: the seed is the day's number, so every call of a day gets the same round. */
	private static String lettersFor(long seed) {
		Random random = new Random(seed);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < 99; i++) {
			letters.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return letters.toString();
	}

	private String challenge() {
		long now = System.currentTimeMillis();
		long seed = now / DAY;
		String letters = lettersFor(seed);
		List<Score> entries = scores.getOrDefault(letters, new ArrayList<>());
		Score best = entries.isEmpty() ? null : entries.get(0);
		return "<response><seed>" + seed + "</seed><letters>" + letters + "</letters><end_time>" + ((seed + 1) * DAY - now) / 1000
				+ "</end_time><winner_name>" + (best == null ? "" : name(best.player)) + "</winner_name><winner_score>"
				+ (best == null ? 0 : best.score) + "</winner_score></response>";
	}
}
