/*
 * Talks to a game server by POSTing form-encoded bodies to short-named scripts under baseUrl and
 * parsing each XML reply. Every public call goes through post, which sets busy while a request
 * runs and wraps any failure, network or parse, in ServerException. High-score dates arrive in an
 * English day-month-year form and are shown in the device's short date format. The constructor
 * finds that format's separator once so that fetchHighScores can cut out the first two parts.
 */
package com.lorlezo.wordtris.server;

import android.util.Base64;

import com.lorlezo.wordtris.data.LevelData;
import com.lorlezo.wordtris.data.SaveSummary;
import com.lorlezo.wordtris.util.XmlUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServerClient {
	/**
	 * The system property "wordtris.server" names the host; without it, the host stored reversed
	 * is turned back at class load.
	 */
	public static final String baseUrl = System.getProperty("wordtris.server",
			new StringBuilder("ku.oc.seitilaerlellarap.revresemag//:sptth").reverse().toString()) + "/wordtris/";
	
	/**
	 * Holds a regex, not a literal, because it feeds String.split, which is why '.' is stored
	 * escaped; it stays null if no known separator appears.
	 */
	private String delimiter;
	private boolean busy;
	private final DateFormat displayFormat;
	private final SimpleDateFormat parseFormat;
	
	public ServerClient() {
		busy = false;
		displayFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		parseFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		String date = displayFormat.format(new Date());
		delimiter = null;
		// Find the separator used by the locale's short date format.
		for (int i = 0; i < date.length(); i++) {
			// The last matching character wins, so a date using '/' throughout gives "/".
			switch (date.charAt(i)) {
			case '-' : delimiter = "-"; break;
			case '.' : delimiter = "\\."; break;
			case ' ' : delimiter = " "; break;
			case '/' : delimiter = "/"; break;
			}
		}
		System.out.println("Date is " + date + " Delimiter is " + delimiter);
	}
	
	public void signUp(String user, String password, String description) throws ServerException, UnsupportedEncodingException {
		// User and description are URL-encoded; the password is Base64-encoded with the URL-safe
		// alphabet from its bytes in the default charset.
		Element xml = post("a.php", "a=" + URLEncoder.encode(user, "UTF-8") + "&b=" + Base64.encodeToString(password.getBytes(), Base64.URL_SAFE) + "&c=" + URLEncoder.encode(description, "UTF-8")).getDocumentElement();
		int result = XmlUtil.getChildInt("result", xml);
		if (result != 0) {
			throw new ServerException("Sign up failed");
		}
	}

	public LevelData[][] fetchHighScores() throws ServerException, ParseException {
		Element xml = post("c.php", "").getDocumentElement();
		List<Element> highScores = XmlUtil.findChildren("highscore", XmlUtil.findChild("highscores", xml));
		// Seven score tables of ten places each; entries whose type or position falls outside
		// those bounds are dropped, and slots with no entry stay null.
		LevelData[][] levels = new LevelData[7][10];
		for (Element high : highScores) {
			int pos = XmlUtil.getChildInt("pos", high);
			String name = XmlUtil.getChildText("name", high);
			int type = XmlUtil.getChildInt("type", high);
			int score = XmlUtil.getChildInt("score", high);
			String date = XmlUtil.getChildText("date", high);
			if (type >= 0 && type < 7) {
				if (pos >= 0 && pos < 10) {
					String formatted = displayFormat.format(parseFormat.parse(date));
					String[] dateBits = delimiter != null ? formatted.split(delimiter) : null;
					// When no separator was found or the split gives fewer than three parts, the
					// date shows as "??/??".
					if (dateBits == null || dateBits.length < 3) {
						dateBits = new String[] { "??", "??" };
					}
					levels[type][pos] = new LevelData();
					levels[type][pos].name = name;
					levels[type][pos].score = score;
					// Only the first two parts are kept and joined with '/' whatever the locale's
					// own separator is, so their order follows the locale.
					levels[type][pos].date = dateBits[0] + "/" + dateBits[1];
				}
			}
		}
		return levels;
	}

	public boolean isBusy() {
		return busy;
	}
	
	private Document post(String script, String post) throws ServerException {
		try {
			// busy is true only while this method runs; the finally block clears it on success and
			// on failure alike.
			busy = true;
			URL url = new URL(baseUrl + script);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("charset", "utf-8");
			urlConnection.setRequestProperty("Content-Length", "" + Integer.toString(post.getBytes().length));
			urlConnection.setUseCaches(false);
			DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
			wr.writeBytes(post);
			wr.flush();
			wr.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			while (line != null) {
				// Lines are joined without their line breaks before parsing.
				sb.append(line);
				line = br.readLine();
			}
			br.close();
			Document status = XmlUtil.parseDocument(sb.toString());
			status.getDocumentElement();
			return status;
		} catch (Exception ex) {
			// Only the cause's message is kept, so the original exception type and stack are lost
			// to callers.
			throw new ServerException(ex.getMessage());
		} finally {
			busy = false;
		}
	}

	public int fetchOnlineCount(String game) {
		try {
			Element xml = post("h.php", "a=" + game).getDocumentElement();
			return XmlUtil.getChildInt("online", xml);
		} catch (ServerException ex) {
			// A failed request reports zero online instead of throwing.
			return 0;
		}
	}

	public void submitScore(String player, String letters, int points, long duration,
			List<Integer> history) throws ServerException {
		StringBuilder score = new StringBuilder();
		score.append("a=");
		score.append(player);
		score.append("&b=");
		score.append(letters);
		score.append("&c=");
		score.append(points);
		score.append("&d=");
		score.append(duration);
		// Each history value is sent as a repeated e[] field, in list order; an empty list sends
		// none.
		for (Integer stat : history) {
			score.append("&e[]=");
			score.append(stat);
		}
		post("e.php", score.toString());
	}

	public SaveSummary fetchRound() throws ServerException {
		Element xml = post("d.php", "").getDocumentElement();
		SaveSummary round = new SaveSummary();
		round.seed = XmlUtil.getChildLong("seed", xml);
		round.letters = XmlUtil.getChildText("letters", xml);
		round.endTime = XmlUtil.getChildLong("end_time", xml);
		round.winnerName = XmlUtil.getChildText("winner_name", xml);
		round.winnerScore = XmlUtil.getChildInt("winner_score", xml);
		// end_time is treated as seconds from now and turned into an absolute local time in
		// milliseconds: 30 becomes the current time plus 30000.
		round.endTime = (round.endTime * 1000) + System.currentTimeMillis();
		return round;
	}

	public void submitRound(String player, int mode, long startTime,
			int score, long duration, List<Integer> events)
			throws ServerException {
		StringBuilder round = new StringBuilder();
		round.append("a=");
		round.append(player);
		round.append("&b=");
		round.append(mode);
		round.append("&c=");
		round.append(startTime);
		round.append("&d=");
		round.append(score);
		round.append("&e=");
		round.append(duration);
		// Events go as repeated f[] fields in list order.
		for (Integer event : events) {
			round.append("&f[]=");
			round.append(event);
		}
		post("b.php", round.toString());
	}
}
