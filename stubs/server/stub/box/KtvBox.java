/*
 * Stands in for the KTV box in a karaoke room (a device on the room's network). A plain stand-in: it answers the
 * commands the app sends and keeps its own state (the ordered and sung lists, volume, mic, lights, the recordings),
 * so what the app shows comes from what it sent.
 *   UDP 7001 (control) and 7901 (other channel), each request the 8-character MD5 header + '#' + a command (a few
 *   carry no header); the reply goes to the sender's address on port 7002 (or 7900), GBK.
 *   HTTP 8080 (BoxHttp): the multipart uploads named by yc_http_cmd (photos, songs, videos, the user's login).
 *   FTP 21, or 2121 when 21 can't be had (BoxFtp): the recordings and the catalogue files.
 *   Push (4G mode, BoxHttp's /getui): the app's push JSON {code,type,info,cid}, carried out on the same state; the
 *   answer is the box's push message back to the phone, or none.
 * Run alone: java stub.box.KtvBox  (with the test classpath).
 */
package stub.box;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class KtvBox {
	public static final String HOST = "127.0.0.1";

	/** A song in a list of the box: its id and the fields of the ADD line. */
	public static final class Song {
		public final String id;
		public final String title;
		public final String singer;

		Song(String id, String title, String singer) {
			this.id = id;
			this.title = title;
			this.singer = singer;
		}
	}

	/** A recording the box made: the song it is of, and the stem of its file on the FTP root. */
	public static final class Recording {
		public final String name;
		public final String singer;
		public final String songId;
		public final String file;

		Recording(String name, String singer, String songId, String file) {
			this.name = name;
			this.singer = singer;
			this.songId = songId;
			this.file = file;
		}
	}

	// The box's state; read by tests, changed only by the commands.
	public static final List<Song> ordered = Collections.synchronizedList(new ArrayList<Song>());
	public static final List<Song> sung = Collections.synchronizedList(new ArrayList<Song>());
	public static final List<Recording> recordings = Collections.synchronizedList(new ArrayList<Recording>());
	/** Every command received, header stripped, in order. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Texts put on the screen (barrage, messages). */
	public static final List<String> screen = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int volume = 10;
	public static volatile int mic = 10;
	public static volatile boolean playing = true;
	public static volatile boolean original = false;
	public static volatile boolean muted = false;
	public static volatile boolean serviceOn = false;
	public static volatile boolean poweredOff = false;
	public static volatile String light = "";
	public static volatile String soundMode = "";
	public static volatile String effect = "";
	public static volatile String serviceCall = "";
	public static volatile int subtitle = 0;
	public static volatile int soundtrack = 0;
	public static volatile String lastUploadRequest = "";
	public static volatile String powerOffPassword;
	public static volatile boolean scoring = true;
	/** The header of the last command that carried one. */
	public static volatile String lastHeader = "";

	/** The room code of the box (given by GET_WIFI_CODE). */
	public static final String ROOM_CODE = "6001";
	/** The box's push code, in its QR code after the address (H5#<address>#<push code>#<box id>). */
	public static final String PUSH_CODE = "KTV" + ROOM_CODE;
	/** The songs the box can play, by id (the song library the song server also lists); cloud ones it must fetch first. */
	private static final Map<String, JsonObject> LIBRARY = library();
	static final int MAX_ORDERED = 100;
	static final int MOVIE_SECONDS = 240;

	private static boolean started;
	private static final Random SHUFFLE = new Random(7);

	private KtvBox() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("KTV box on " + HOST + ": UDP 7001/7901, HTTP 8080, FTP " + BoxFtp.port);
		Thread.currentThread().join();
	}

	/** Starts the box once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		recordings.add(new Recording("海阔天空", "Beyond", "10001", "Beyond"));
		recordings.add(new Recording("后来", "刘若英", "10005", "刘若英"));
		listen(7001, 7002);
		listen(7901, 7900);
		BoxHttp.start();
		BoxFtp.start();
		started = true;
	}

	/** Empties the lists and puts the settings back, as a box does when a new session starts in the room. */
	public static void reset() {
		ordered.clear();
		sung.clear();
		received.clear();
		screen.clear();
		BoxHttp.uploads.clear();
		BoxHttp.failing = false;
		volume = 10;
		mic = 10;
		playing = true;
		original = false;
		muted = false;
		serviceOn = false;
		poweredOff = false;
		light = "";
		soundMode = "";
		effect = "";
		serviceCall = "";
		lastUploadRequest = "";
		powerOffPassword = null;
		scoring = true;
		lastHeader = "";
	}

	/** A song ordered on the box's own panel in the room. */
	public static void orderOnThePanel(String id, String title, String singer) {
		ordered.add(new Song(id, title, singer));
	}

	/** The playing song ends: it goes to the sung list and the next one starts. */
	public static synchronized void songEnds() {
		if (!ordered.isEmpty()) {
			sung.add(0, ordered.remove(0));
		}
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

	private static void listen(final int port, final int replyPort) throws Exception {
		final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), port));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				while (true) {
					try {
						DatagramPacket in = new DatagramPacket(buf, buf.length);
						socket.receive(in);
						String text = new String(in.getData(), 0, in.getLength(), "gb18030");
						String reply = answer(text);
						if (reply != null && reply.startsWith("UPLOAD_REC#")) {
							// Putting a recording on the cloud takes the box a moment.
							Thread.sleep(500);
						}
						if (reply != null) {
							byte[] out = reply.getBytes("GBK");
							DatagramSocket sender = new DatagramSocket();
							sender.send(new DatagramPacket(out, out.length, in.getAddress(), replyPort));
							sender.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, "ktv-box-udp-" + port);
		t.setDaemon(true);
		t.start();
	}

	/** The reply to one request, or null where the box sends none. */
	static synchronized String answer(String text) {
		String cmd = text;
		// The header: 8 characters of an MD5 and '#' (GET_WIFI_CODE and GET_KONE_CODE carry none).
		if (cmd.length() > 9 && cmd.charAt(8) == '#') {
			lastHeader = cmd.substring(0, 8);
			cmd = cmd.substring(9);
		}
		received.add(cmd);
		if (cmd.startsWith("ADD==>") || cmd.startsWith("INSERT==>")) {
			String[] f = cmd.substring(cmd.indexOf("==>") + 3).trim().split("\t", -1);
			if (ordered.size() >= MAX_ORDERED) {
				return "OVER_100";
			}
			Song song = new Song(f[0], f.length > 2 ? f[2] : "", f.length > 7 ? f[7] : "");
			if (cmd.startsWith("ADD")) {
				ordered.add(song);
			} else {
				ordered.add(Math.min(1, ordered.size()), song);
			}
			return cmd.startsWith("ADD") ? "ADD_OK" : "INSERT_OK";
		}
		if (cmd.startsWith("PRIORTY==>")) {
			Song s = find(cmd.substring(10).trim());
			if (s == null) {
				return "FAIL";
			}
			ordered.remove(s);
			ordered.add(Math.min(1, ordered.size()), s);
			return "OK";
		}
		if (cmd.startsWith("DELETE==>")) {
			Song s = find(cmd.substring(9).trim());
			return s != null && ordered.remove(s) ? "OK" : "FAIL";
		}
		if (cmd.startsWith("GET_VODLIST")) {
			return "#VODLIST" + ids(ordered);
		}
		if (cmd.startsWith("GET_PLAYEDLIST")) {
			return "#PLAYEDLIST" + ids(sung);
		}
		if (cmd.equals("V5_YD_LIST_DL")) {
			Collections.shuffle(ordered, SHUFFLE);
			return "OK";
		}
		if (cmd.startsWith("REC_LIST") || cmd.startsWith("GET_RECLIST")) {
			StringBuilder sb = new StringBuilder("REC_LIST#[");
			synchronized (recordings) {
				for (int i = 0; i < recordings.size(); i++) {
					Recording r = recordings.get(i);
					sb.append(i > 0 ? "," : "").append("{\"name\":\"").append(r.name).append("\",\"singer\":\"")
							.append(r.singer).append("\",\"songId\":\"").append(r.songId).append("\",\"file\":\"")
							.append(r.file).append("\"}");
				}
			}
			return sb.append("]").toString();
		}
		if (cmd.startsWith("UPLOAD_REC#")) {
			lastUploadRequest = cmd.substring(11);
			boolean known = false;
			synchronized (recordings) {
				for (Recording r : recordings) {
					known |= lastUploadRequest.contains("\"song_id\":\"" + r.songId + "\"");
				}
			}
			return "UPLOAD_REC#" + known;
		}
		if (cmd.startsWith("NEXT")) {
			songEnds();
			return "OK";
		}
		if (cmd.equals("ZT")) {
			playing = !playing;
			return "OK";
		}
		if (cmd.equals("PLAY") || cmd.equals("PAUSE")) {
			playing = cmd.equals("PLAY");
			return "OK";
		}
		if (cmd.equals("REPEAT") || cmd.startsWith("SEEK_") || cmd.equals("V5_SEEK_BACK") || cmd.equals("V5_SEEK_FORWD")
				|| cmd.startsWith("H5S#") || cmd.equals("REFRESH_DATABASE") || cmd.equals("TOM_EXIT")) {
			return "OK";
		}
		if (cmd.equals("YCBC") || cmd.equals("BC") || cmd.equals("YC")) {
			original = cmd.equals("YCBC") ? !original : cmd.equals("YC");
			return "OK";
		}
		if (cmd.startsWith("VOL") || cmd.startsWith("MIC")) {
			int d = cmd.endsWith("+") ? 1 : -1;
			if (cmd.startsWith("VOL")) {
				volume = Math.max(0, Math.min(20, volume + d));
			} else {
				mic = Math.max(0, Math.min(20, mic + d));
			}
			return "OK";
		}
		if (cmd.equals("V5_SOUND_S_MUTE")) {
			muted = !muted;
			return "OK";
		}
		if (cmd.equals("GET_MOVIE_LENGTH")) {
			return "MOVIE_LENGTH#" + MOVIE_SECONDS;
		}
		if (cmd.equals("GET_MOVIE_PROGRESS")) {
			return "MOVIE_PROGRESS#0.25";
		}
		if (cmd.equals("SERVICE_ON") || cmd.equals("SERVICE_OFF")) {
			serviceOn = cmd.equals("SERVICE_ON");
			return "OK";
		}
		if (cmd.equals("GET_SERVICE_STATUS")) {
			return serviceOn ? "ON" : "OFF";
		}
		if (cmd.startsWith("NET_") || cmd.startsWith("V5_LIGHT_")) {
			light = cmd;
			return "OK";
		}
		if (cmd.startsWith("V5_YX_")) {
			soundMode = cmd.substring(6);
			return "OK";
		}
		if (cmd.startsWith("V5_SERVER_")) {
			serviceCall = cmd.substring(10);
			return "OK";
		}
		if (cmd.equals("GZ") || cmd.equals("KS") || cmd.equals("HH") || cmd.equals("DC") || cmd.equals("V5_DZ")
				|| cmd.equals("V5_TLRL") || cmd.equals("V5_YYY") || cmd.equals("V5_SRKL")) {
			effect = cmd;
			return "OK";
		}
		if (cmd.startsWith("0013#")) {
			screen.add(cmd.substring(5));
			return "OK";
		}
		if (cmd.startsWith("0113#")) {
			// The barrage is sent without waiting for a reply.
			screen.add(cmd.substring(5));
			return null;
		}
		if (cmd.equals("EXC_SUBTITLES")) {
			subtitle = (subtitle + 1) % 2;
			return "EXC_SUBTITLES#" + (subtitle == 0 ? "中文" : "English");
		}
		if (cmd.equals("EXC_SOUNDTRACKS")) {
			soundtrack = (soundtrack + 1) % 2;
			return "EXC_SOUNDTRACKS#" + (soundtrack + 1);
		}
		if (cmd.equals("ENABLE_SCORE")) {
			scoring = !scoring;
			return "OK";
		}
		if (cmd.startsWith("HALT")) {
			powerOffPassword = cmd.startsWith("HALT==>") ? cmd.substring(7) : null;
			poweredOff = true;
			return "OK";
		}
		if (cmd.equals("GET_VERSION")) {
			return "VER5";
		}
		if (cmd.startsWith("GET_WIFI_CODE#")) {
			// Its own room code: the box's address, a field the app does not read, and the room code; another: FAIL.
			return cmd.substring(14).equals(ROOM_CODE) ? HOST + "#" + "KTV" + "#" + ROOM_CODE : "FAIL";
		}
		if (cmd.equals("GET_KONE_CODE")) {
			return "K" + ROOM_CODE;
		}
		return "UNKNOWN";
	}

	/** One command of the push side (the app's push JSON); the box's push message in answer, or null where it sends none. */
	static synchronized String push(String text) {
		JsonObject in = new JsonParser().parse(text).getAsJsonObject();
		String type = in.has("type") ? in.get("type").getAsString() : "";
		JsonElement given = in.get("info");
		String info = given == null || given.isJsonNull() ? "" : given.isJsonPrimitive() ? given.getAsString() : given.toString();
		if (!in.has("code") || !PUSH_CODE.equals(in.get("code").getAsString())) {
			return message("WRONG_CODE", null);
		}
		if (type.equals("ADD") || type.equals("INSERT") || type.equals("ADD_CLOUD") || type.equals("INSERT_CLOUD")) {
			JsonObject song = LIBRARY.get(info);
			boolean cloud = song != null && song.get("cloud").getAsBoolean();
			if (song == null || (cloud && !type.endsWith("_CLOUD"))) {
				// Not on the box's disk: a cloud song waits for the user's yes (loading), an unknown one is not found.
				JsonObject answer = new JsonObject();
				answer.addProperty("loading", cloud);
				answer.addProperty("name", song == null ? "" : song.get("title").getAsString());
				answer.addProperty("song_id", info);
				return message(type.replace("_CLOUD", ""), answer);
			}
			if (ordered.size() >= MAX_ORDERED) {
				return message("ADD_FULL", null);
			}
			received.add(type + "==>" + info);
			Song s = new Song(info, song.get("title").getAsString(), song.get("singer").getAsString());
			ordered.add(type.startsWith("ADD") ? ordered.size() : Math.min(1, ordered.size()), s);
			return null;
		}
		if (type.equals("YD_SONG_LIST")) {
			JsonArray list = new JsonArray();
			synchronized (ordered) {
				for (Song s : ordered) {
					JsonObject o = new JsonObject();
					o.addProperty("name", s.title);
					o.addProperty("singer", s.singer);
					o.addProperty("songId", s.id);
					o.addProperty("loading", LIBRARY.containsKey(s.id) && LIBRARY.get(s.id).get("cloud").getAsBoolean());
					list.add(o);
				}
			}
			return message(type, list);
		}
		if (type.equals("YC_SONG_LIST")) {
			String ids = ids(sung);
			return message(type, new com.google.gson.JsonPrimitive(ids.isEmpty() ? "" : ids.substring(1).replace('#', ',')));
		}
		if (type.equals("PLAYING_LENGTH")) {
			return message(type, new com.google.gson.JsonPrimitive(String.valueOf(MOVIE_SECONDS)));
		}
		if (type.equals("PLAYING_PROGRESS")) {
			return message(type, new com.google.gson.JsonPrimitive(String.valueOf(MOVIE_SECONDS / 4)));
		}
		if (type.equals("LIGHT_CONTROL") || type.equals("YX_CONTROL") || type.equals("SERVER_CONTROL")) {
			received.add(type + "==>" + info);
			if (type.equals("LIGHT_CONTROL")) {
				light = info;
			} else if (type.equals("YX_CONTROL")) {
				soundMode = info;
			} else {
				serviceCall = info;
			}
			return null;
		}
		// The other commands are those of the control channel, under their push names.
		String[][] same = {{"PLAY_PAUSE", "ZT"}, {"NEXT_SONG", "NEXT"}, {"REPLAY", "REPEAT"}, {"YC_BC", "YCBC"},
				{"MUTE", "V5_SOUND_S_MUTE"}, {"VOL+", "VOL+"}, {"VOL-", "VOL-"}, {"MIC+", "MIC+"}, {"MIC-", "MIC-"},
				{"ENABLE_SCORE", "ENABLE_SCORE"}, {"YD_LIST_DL", "V5_YD_LIST_DL"}, {"STB_OFF", "HALT"},
				{"SEEK", "SEEK_" + info}, {"PRIORTY", "PRIORTY==>" + info}, {"DELETE", "DELETE==>" + info},
				{"SEND_TEXT", "0013#" + info}, {"FACE_CONTROL", java.util.Arrays.asList("GZ", "KS", "HH", "DC").contains(info) ? info : "V5_" + info}};
		for (String[] pair : same) {
			if (pair[0].equals(type)) {
				answer(pair[1]);
				return null;
			}
		}
		received.add(type + "==>" + info);
		return null;
	}

	/** A push message of the box: {"type":type,"info":info}. */
	private static String message(String type, JsonElement info) {
		JsonObject out = new JsonObject();
		out.addProperty("type", type);
		if (info != null) {
			out.add("info", info);
		}
		return out.toString();
	}

	private static Map<String, JsonObject> library() {
		Map<String, JsonObject> songs = new HashMap<String, JsonObject>();
		try {
			Reader in = new InputStreamReader(new FileInputStream("stubs/server/stub/backend/catalogue.json"), "UTF-8");
			try {
				for (JsonElement e : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("songs")) {
					songs.put(e.getAsJsonObject().get("song_id").getAsString(), e.getAsJsonObject());
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("no song library", e);
		}
		return songs;
	}

	private static Song find(String id) {
		synchronized (ordered) {
			for (Song s : ordered) {
				if (s.id.equals(id)) {
					return s;
				}
			}
		}
		return null;
	}

	private static String ids(List<Song> list) {
		StringBuilder sb = new StringBuilder();
		synchronized (list) {
			for (Song s : list) {
				sb.append('#').append(s.id);
			}
		}
		return sb.toString();
	}
}
