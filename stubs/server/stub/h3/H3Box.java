/*
 * Stands in for the H3 box, a song-ordering device in the room (a plain stand-in of a device, on 127.0.0.1). It keeps
 * its own ordered list and player state and answers from them:
 *   UDP 8001, gb18030: H3_GET_ORDER_LIST, H3_DEL#<song json>, H3_PRIORITY#<song json> and the player commands
 *   (H3_PLAY_PAUSE, H3_NEXT_SONG, H3_YC_BC, H3_MUTE, H3_REPLAY, H3_VOL-, H3_VOL+); the reply goes to the sender's
 *   address on port 8002. Discovery: "getH3ServerIP" broadcast to 8001 on the network (127.255.255.255 here) is
 *   answered with "H3#<host:port of its web server>#<its ip>" to the sender's port 8900.
 *   WebSocket 8090: the remote keys, KEY_<K>#0 then KEY_<K>#1.
 *   HTTP 8088 (H3Http): api/mv and api/singer from its catalogue ({"data":[...]}), and the push side.
 * Run alone: java stub.h3.H3Box  (with the test classpath).
 */
package stub.h3;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class H3Box {
	public static final String HOST = "127.0.0.1";
	/** The broadcast address of the box's network (127.0.0.0/8). */
	static final String BROADCAST = "127.255.255.255";
	public static final int HTTP_PORT = 8088;
	/** What the box's QR code says: H3#<qr code>#<box id>#<host of its web server>, in Base64. */
	public static final String QR_CODE = "H3QR01";
	public static final String BOX_ID = "H3BOX01";
	public static final String PLAIN_QR = "H3#" + QR_CODE + "#" + BOX_ID + "#" + HOST + ":" + HTTP_PORT;

	/** A song of the catalogue: the fields of the box's song json, and its class and language actions. */
	public static final class Song {
		public final String id;
		public final String name;
		public final String singer;
		final String shortName;
		final int hit;
		final String classAction;
		final String languageAction;

		Song(String id, String name, String singer, String shortName, int hit, String classAction, String languageAction) {
			this.id = id;
			this.name = name;
			this.singer = singer;
			this.shortName = shortName;
			this.hit = hit;
			this.classAction = classAction;
			this.languageAction = languageAction;
		}

		JsonObject json() {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("singer", singer);
			o.addProperty("name", name);
			o.addProperty("shortName", shortName);
			o.addProperty("wordCount", String.valueOf(name.length()));
			o.addProperty("classify", classAction.replace("Mvs", ""));
			o.addProperty("style", "MV");
			o.addProperty("hit", String.valueOf(hit));
			o.addProperty("volume", "8");
			o.addProperty("track", "0");
			o.addProperty("url", "/mv/" + id + ".mpg");
			o.addProperty("language", languageAction.replace("Mvs", ""));
			return o;
		}
	}

	/** A singer of the catalogue: number, name, its initials, and the singer class action. */
	static final class Singer {
		final String number;
		final String name;
		final String shortName;
		final String classAction;

		Singer(String number, String name, String shortName, String classAction) {
			this.number = number;
			this.name = name;
			this.shortName = shortName;
			this.classAction = classAction;
		}
	}

	// The catalogue (ids of the songs and singers as the cloud knows them).
	static final List<Song> SONGS = Collections.unmodifiableList(java.util.Arrays.asList(
			new Song("10016", "海阔天空", "Beyond", "HKTK", 990, "RevolutionMvs", "CantoneseMvs"),
			new Song("10001", "月亮代表我的心", "邓丽君", "YLDBWDX", 980, "FolkMvs", "ChineseMvs"),
			new Song("10008", "晴天", "周杰伦", "QT", 950, "HighDefinitionMvs", "ChineseMvs"),
			new Song("10013", "十年", "陈奕迅", "SN", 930, "HappyMvs", "ChineseMvs"),
			new Song("10004", "吻别", "张学友", "WB", 910, "DramaMvs", "ChineseMvs"),
			new Song("10009", "七里香", "周杰伦", "QLX", 890, "HighDefinitionMvs", "ChineseMvs"),
			new Song("10030", "小苹果", "筷子兄弟", "XPG", 880, "DanceMvs", "ChineseMvs"),
			new Song("10002", "甜蜜蜜", "邓丽君", "TMM", 870, "FolkMvs", "TaiwaneseMvs"),
			new Song("10011", "忘情水", "刘德华", "WQS", 800, "DjMvs", "ChineseMvs"),
			new Song("10017", "光辉岁月", "Beyond", "GHSY", 720, "RevolutionMvs", "CantoneseMvs"),
			new Song("10014", "富士山下", "陈奕迅", "FSSX", 700, "HappyMvs", "CantoneseMvs"),
			new Song("10019", "Someone Like You", "Adele", "SOMEONELIKEYOU", 660, "HappyMvs", "EnglishMvs"),
			new Song("10022", "上海滩", "刘德华", "SHT", 580, "DramaMvs", "CantoneseMvs"),
			new Song("10020", "明天会更好", "张学友", "MTHGH", 500, "DoubleMvs", "ChineseMvs"),
			// with the six above, eleven songs match "S" (no singer does): two pages of a search
			new Song("10010", "双截棍", "周杰伦", "SJG", 480, "HighDefinitionMvs", "ChineseMvs"),
			new Song("10003", "小城故事", "邓丽君", "XCGS", 460, "FolkMvs", "ChineseMvs"),
			new Song("10015", "十面埋伏", "陈奕迅", "SMMF", 440, "HappyMvs", "ChineseMvs"),
			new Song("10018", "岁月无声", "Beyond", "SYWS", 420, "RevolutionMvs", "CantoneseMvs"),
			new Song("10023", "Skyfall", "Adele", "SKYFALL", 400, "HappyMvs", "EnglishMvs")));
	static final List<Singer> SINGERS = Collections.unmodifiableList(java.util.Arrays.asList(
			new Singer("8", "Beyond", "BEYOND", "HKTWGroup"),
			new Singer("1", "邓丽君", "DLJ", "HKTWFemale"),
			new Singer("4", "周杰伦", "ZJL", "HKTWMale"),
			new Singer("6", "陈奕迅", "CYX", "HKTWMale"),
			new Singer("2", "张学友", "ZXY", "HKTWMale"),
			new Singer("15", "筷子兄弟", "KZXD", "ChineseGroup"),
			new Singer("5", "刘德华", "LDH", "HKTWMale"),
			new Singer("10", "Adele", "ADELE", "ForeignFemale"),
			new Singer("11", "李健", "LJ", "ChineseMale")));

	// The box's state; read by tests, changed only by what the box receives.
	/** The ordered list; the first song is the one playing. */
	public static final List<Song> ordered = Collections.synchronizedList(new ArrayList<Song>());
	/** Every UDP command, every WebSocket frame and every push message received, in order. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public static volatile boolean playing = true;
	public static volatile boolean original = false;
	public static volatile boolean muted = false;
	public static volatile int volume = 10;
	public static volatile int replays = 0;
	public static volatile boolean poweredOff = false;
	/** The remote-key WebSocket connections open now (kept across sessions, as the connections are). */
	public static final Set<WebSocket> sockets = Collections.synchronizedSet(new HashSet<WebSocket>());

	private static boolean started;

	private H3Box() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("H3 box on " + HOST + ": UDP 8001 (discovery on " + BROADCAST + ":8001), WebSocket 8090, HTTP "
				+ HTTP_PORT);
		Thread.currentThread().join();
	}

	/** Starts the box once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		listen(new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 8001)));
		listen(new DatagramSocket(new InetSocketAddress(InetAddress.getByName(BROADCAST), 8001)));
		new Keys().start();
		H3Http.start();
		started = true;
	}

	/** Empties the list and puts the player back, as when a new session starts in the room. */
	public static synchronized void reset() {
		ordered.clear();
		received.clear();
		playing = true;
		original = false;
		muted = false;
		volume = 10;
		replays = 0;
		poweredOff = false;
	}

	/** A song ordered on the box itself (its own screen in the room). */
	public static synchronized void orderOnTheBox(String id) {
		ordered.add(song(id));
	}

	public static List<String> orderedIds() {
		List<String> ids = new ArrayList<String>();
		synchronized (ordered) {
			for (Song s : ordered) {
				ids.add(s.id);
			}
		}
		return ids;
	}

	static Song song(String id) {
		for (Song s : SONGS) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static void listen(final DatagramSocket socket) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				while (true) {
					try {
						DatagramPacket in = new DatagramPacket(buf, buf.length);
						socket.receive(in);
						String text = new String(in.getData(), 0, in.getLength(), "gb18030");
						int port = 8002;
						String reply;
						if (text.equals("getH3ServerIP")) {
							port = 8900;
							reply = "H3#" + HOST + ":" + HTTP_PORT + "#" + HOST;
						} else {
							reply = answer(text);
						}
						byte[] out = reply.getBytes("gb18030");
						DatagramSocket sender = new DatagramSocket();
						sender.send(new DatagramPacket(out, out.length, in.getAddress(), port));
						sender.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, "h3-box-udp-" + socket.getLocalAddress().getHostAddress());
		t.setDaemon(true);
		t.start();
	}

	/** The reply to one UDP command. */
	static synchronized String answer(String cmd) {
		received.add(cmd);
		if (cmd.equals("H3_GET_ORDER_LIST")) {
			JsonArray list = new JsonArray();
			synchronized (ordered) {
				for (Song s : ordered) {
					list.add(s.json());
				}
			}
			return "H3_GET_ORDER_LIST#" + list;
		}
		int hash = cmd.indexOf('#');
		String name = hash < 0 ? cmd : cmd.substring(0, hash);
		if (name.equals("H3_DEL") || name.equals("H3_PRIORITY")) {
			Matcher m = Pattern.compile("\"id\":\"([^\"]*)\"").matcher(cmd);
			Song s = m.find() ? inList(m.group(1)) : null;
			if (s == null) {
				return name + "#FAIL";
			}
			if (name.equals("H3_DEL")) {
				ordered.remove(s);
			} else {
				prioritise(s);
			}
			return name + "#OK";
		}
		return control(name.startsWith("H3_") ? name.substring(3) : name) ? name + "#OK" : name + "#UNKNOWN";
	}

	/** A player command by its name (the same names come by UDP after "H3_" and as push types); false when unknown. */
	static synchronized boolean control(String name) {
		if (name.equals("PLAY_PAUSE")) {
			playing = !playing;
		} else if (name.equals("NEXT_SONG")) {
			if (!ordered.isEmpty()) {
				ordered.remove(0);
			}
		} else if (name.equals("YC_BC")) {
			original = !original;
		} else if (name.equals("MUTE")) {
			muted = !muted;
		} else if (name.equals("REPLAY")) {
			replays++;
		} else if (name.equals("VOL-") || name.equals("VOL+")) {
			volume = Math.max(0, Math.min(20, volume + (name.equals("VOL+") ? 1 : -1)));
		} else {
			return false;
		}
		return true;
	}

	/** Orders a song (at the end, or first after the playing one); false for a song the box does not have. */
	static synchronized boolean order(String id, boolean first) {
		Song s = song(id);
		if (s == null) {
			return false;
		}
		ordered.add(first ? Math.min(1, ordered.size()) : ordered.size(), s);
		return true;
	}

	static synchronized void prioritise(Song s) {
		ordered.remove(s);
		ordered.add(Math.min(1, ordered.size()), s);
	}

	static Song inList(String id) {
		synchronized (ordered) {
			for (Song s : ordered) {
				if (s.id.equals(id)) {
					return s;
				}
			}
		}
		return null;
	}

	/** The remote keys: each frame is KEY_<K>#0 (pressed) or KEY_<K>#1 (released); the box acts on the release. */
	private static final class Keys extends WebSocketServer {
		Keys() throws Exception {
			super(new InetSocketAddress(InetAddress.getByName(HOST), 8090));
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			sockets.add(conn);
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			sockets.remove(conn);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			received.add(message);
			if (!message.endsWith("#1")) {
				return;
			}
			String key = message.substring(0, message.length() - 2);
			if (key.equals("KEY_MUTE")) {
				control("MUTE");
			} else if (key.equals("KEY_VOL_UP") || key.equals("KEY_VOL_DOWN")) {
				control(key.equals("KEY_VOL_UP") ? "VOL+" : "VOL-");
			} else if (key.equals("KEY_POWER_OFF")) {
				poweredOff = true;
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			ex.printStackTrace();
		}
	}
}
