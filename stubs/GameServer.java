/*
 * Stand-in for the game server that the app calls at service.example, game.example and game-api.example
 * (index.php?do=...), which cannot be had. A plain HTTP server on 127.0.0.1:80; stubs/hosts points the three
 * names here (-Djdk.net.hosts.file=stubs/hosts). It keeps, per device, the items (gas card = category 1,
 * typeId 10), roulette chips and phone fare, and each level's best difficulty, and computes every answer
 * from the request and that state. retcode 0 is success, -1 a refusal (the app's parsers test for -1).
 * Run alone: java stubs/GameServer.java. Tests call start() (by reflection: default package) and seed state
 * over HTTP (Tool.addItem, Game.unblockClearanceDrawing, and Test.set, which only tests use).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameServer implements HttpHandler {

	/** The salt LotteryDialog appends when it signs a roulette request. */
	private static final String SALT = "SIGN_SALT_PLACEHOLDER";
	/** Prize codes LotteryDialog knows: 10x model chips, 20x phone fare, 30x tools, 401 nothing. */
	private static final int[] PRIZES = { 101, 102, 103, 104, 201, 202, 203, 204, 301, 302, 303, 304, 401 };
	/** Slot of the win dialog's card wheel that holds the gas card (GameActivity slot 9). */
	private static final int GAS_SLOT = 10;

	private static boolean started;

	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Random random = new Random();
	private int nextId = 1;

	private class Player {
		final List<int[]> items = new ArrayList<int[]>();	// {id, category, typeId, number}
		final Map<String, Integer> best = new HashMap<String, Integer>();
		final Set<String> gifts = new HashSet<String>();
		int chip, mobile, rewarded;

		Player() {
			item(1, 10);
		}

		int[] item(int category, int typeId) {
			for (int[] it : items)
				if (it[1] == category && it[2] == typeId)
					return it;
			int[] it = { nextId++, category, typeId, 0 };
			items.add(it);
			return it;
		}

		int[] cards() {
			return item(1, 10);
		}

		int totalStar() {
			int sum = 0;
			for (int d : best.values())
				sum += d + 1;
			return sum;
		}
	}

	/**
	 * Starts the server once. A taken port means it already runs in another class loader or process; the
	 * next call tries again, in case that one has ended.
	 */
	public static synchronized void start() throws IOException {
		if (started)
			return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new GameServer());
			server.start();
			started = true;
		} catch (BindException e) {
			System.out.println("GameServer: port 80 in use, taken as already running");
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		if (started)
			System.out.println("GameServer: listening on 127.0.0.1:80");
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String body;
		try {
			body = answer(query(ex.getRequestURI().getRawQuery()));
		} catch (RuntimeException e) {
			body = deny("bad request: " + e);
		}
		byte[] b = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private String answer(Map<String, String> q) {
		String what = q.get("do"), device = q.get("device");
		if (device == null || device.length() == 0)
			return deny("no device");
		Player p = players.get(device);
		if (p == null) {
			p = new Player();
			players.put(device, p);
		}
		if ("Game.getInfo".equals(what)) {
			// guild 1: the lottery guide's gift (enough for its spin, which wants more than 10 cards);
			// guild 2: the shop guide's free gift pack (its 15 cards). Each is given once.
			String guild = q.get("guild");
			if (("1".equals(guild) || "2".equals(guild)) && p.gifts.add(guild))
				p.cards()[3] += "1".equals(guild) ? 11 : 15;
			return ok(info(device, p));
		}
		if ("Tool.addItem".equals(what)) {
			int[] it = p.item(num(q, "category"), num(q, "typeId"));
			it[3] += num(q, "number");
			return ok(row(device, it));
		}
		if ("Game.unblockClearanceDrawing".equals(what)) {
			if (num(q, "isWin") == 1) {
				String level = num(q, "sceneId") + "_" + num(q, "pass");
				Integer old = p.best.get(level);
				int difficulty = num(q, "difficulty");
				if (old == null || difficulty > old)
					p.best.put(level, difficulty);
			}
			int star = p.totalStar();
			p.cards()[3] += star / 5 - p.rewarded;	// one gas card for each 5 stars counted
			p.rewarded = star / 5;
			int id = 1 + random.nextInt(10);
			if (id == GAS_SLOT)
				p.cards()[3]++;
			return ok("{\"id\":" + id + ",\"number\":" + p.cards()[3] + ",\"totalStar\":" + star + "}");
		}
		if ("Game.unblockRoulette".equals(what)) {
			if (!md5(device + "_" + q.get("number") + "_" + q.get("clientTime") + "_" + SALT).equals(q.get("single")))
				return deny("bad sign");
			if (p.cards()[3] < 1)
				return deny("no gas card");
			p.cards()[3]--;
			int prize = PRIZES[random.nextInt(PRIZES.length)];
			if (prize / 100 == 1)
				p.chip++;
			else if (prize / 100 == 2)
				p.mobile++;
			return ok("{\"id\":" + prize + ",\"number\":" + p.cards()[3] + "}");
		}
		if ("Test.set".equals(what)) {	// tests only: set a device's gas cards, chips and fare
			p.cards()[3] = num(q, "card");
			p.chip = num(q, "chip");
			p.mobile = num(q, "mobile");
			return ok(info(device, p));
		}
		return deny("unknown do=" + what);
	}

	private String info(String device, Player p) {
		StringBuilder s = new StringBuilder("{\"userItem\":[");
		for (int i = 0; i < p.items.size(); i++)
			s.append(i > 0 ? "," : "").append(row(device, p.items.get(i)));
		return s.append("],\"userRoulette\":{\"chip\":").append(p.chip).append(",\"mobile\":").append(p.mobile)
				.append("},\"functionOpen\":{\"gasCard\":1},\"totalStar\":").append(p.totalStar()).append("}")
				.toString();
	}

	private static String row(String device, int[] it) {
		return "{\"id\":" + it[0] + ",\"device\":\"" + device.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\",\"category\":" + it[1] + ",\"typeId\":" + it[2] + ",\"number\":" + it[3] + "}";
	}

	private static String ok(String data) {
		return "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":" + data + "}";
	}

	private static String deny(String why) {
		return "{\"retcode\":-1,\"retmsg\":\"" + why.replace("\\", "\\\\").replace("\"", "'") + "\"}";
	}

	private static int num(Map<String, String> q, String name) {
		return Integer.parseInt(q.get(name));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
