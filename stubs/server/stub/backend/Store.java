// Stand-in for the app's backend (the PHP servers behind the *.example host names): the server's state, in memory for
// the life of the JVM: accounts, sessions, captcha and SMS codes, follows, blacklists, uploaded files and app releases.
package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All state of the stand-in server. Routes change it; tests read it (as a user reads an SMS) through the static accessors. */
public final class Store {
	/** Path under which uploaded files are served back. */
	public static final String UPLOADS = "/uploads/";
	/** An SMS code may be asked for once in this time per phone. */
	static final long SMS_INTERVAL_MS = 120000L;
	/** A reset of the password needs an SMS code sent within this time. */
	static final long SMS_VALID_MS = 600000L;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static int nextId = 10001;
	private static final Map<Integer, Account> ACCOUNTS = new LinkedHashMap<Integer, Account>();
	private static final Map<String, Integer> SESSIONS = new HashMap<String, Integer>();
	private static final Map<String, String> CAPTCHAS = new HashMap<String, String>();
	private static final Map<String, Sms> SMS = new HashMap<String, Sms>();
	private static final Set<String> FOLLOWS = new LinkedHashSet<String>();
	private static final Map<String, Long> FOLLOW_TIMES = new HashMap<String, Long>();
	private static final List<Black> BLACKLIST = new ArrayList<Black>();
	private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();

	private Store() {
	}

	/** An account: its login names, password, profile and the third-party ids bound to it. */
	public static final class Account {
		public final int id;
		public String mobile = "";
		public String email = "";
		public String password = "";
		public String status = "1";
		/** "0" until the member profile is completed (Xinjiapo/Gather) */
		public String type = "0";
		public String nickname = "";
		public String avatar = "";
		public String address = "";
		public String sign = "";
		public String sex = "";
		public int integral;
		public int store;
		public String cid = "";
		/** the last position the app uploaded */
		public String lat = "";
		public String lng = "";
		/** third-party type (weixin, sina, facebook, line) to its id */
		public final Map<String, String> thirdParty = new HashMap<String, String>();

		Account(int id) {
			this.id = id;
		}
	}

	/** One blacklist row: user blacklisted blackId at time (seconds). */
	public static final class Black {
		public final int id;
		public final int userId;
		public final int blackId;
		public final long time;

		Black(int id, int userId, int blackId, long time) {
			this.id = id;
			this.userId = userId;
			this.blackId = blackId;
			this.time = time;
		}
	}

	private static final class Sms {
		final String code;
		final long time;

		Sms(String code, long time) {
			this.code = code;
			this.time = time;
		}
	}

	// accounts and sessions

	static synchronized Account create() {
		Account account = new Account(nextId++);
		ACCOUNTS.put(account.id, account);
		return account;
	}

	/** The account whose mobile or email is name, or null. */
	public static synchronized Account byName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		for (Account a : ACCOUNTS.values()) {
			if (name.equals(a.mobile) || name.equalsIgnoreCase(a.email)) {
				return a;
			}
		}
		return null;
	}

	public static synchronized Account byId(String id) {
		try {
			return ACCOUNTS.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Every account, oldest first. */
	static synchronized List<Account> accounts() {
		return new ArrayList<Account>(ACCOUNTS.values());
	}

	static synchronized Account byThirdParty(String type, String id) {
		for (Account a : ACCOUNTS.values()) {
			if (id.equals(a.thirdParty.get(type))) {
				return a;
			}
		}
		return null;
	}

	static synchronized String newSession(Account account) {
		String key = hex(16);
		SESSIONS.put(key, account.id);
		return key;
	}

	/** The account signed in with this session key, or null. */
	public static synchronized Account bySession(String key) {
		Integer id = SESSIONS.get(key);
		return id == null ? null : ACCOUNTS.get(id);
	}

	static synchronized boolean endSession(String key) {
		return SESSIONS.remove(key) != null;
	}

	// captcha and SMS codes

	static synchronized String newCaptcha(String phone) {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		CAPTCHAS.put(phone, code);
		return code;
	}

	/** The text of the captcha image last served for the phone (what the user reads off the image). */
	public static synchronized String captcha(String phone) {
		return CAPTCHAS.get(phone);
	}

	/**
	 * Sends an SMS code to the phone when the captcha matches: the code, or the error text the app's screens
	 * compare with (prefixed "!").
	 */
	static synchronized String sendSms(String phone, String captcha) {
		String expected = CAPTCHAS.get(phone);
		if (expected == null || !expected.equalsIgnoreCase(captcha.trim())) {
			return "!图片验证码错误";
		}
		Sms last = SMS.get(phone);
		long now = System.currentTimeMillis();
		if (last != null && now - last.time < SMS_INTERVAL_MS) {
			return "!请间隔2分钟再发送短信";
		}
		CAPTCHAS.remove(phone);
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		SMS.put(phone, new Sms(code, now));
		return code;
	}

	/** The last SMS code sent to the phone (what the user reads in the SMS), or null. */
	public static synchronized String smsCode(String phone) {
		Sms sms = SMS.get(phone);
		return sms == null ? null : sms.code;
	}

	static synchronized boolean smsSentRecently(String phone) {
		Sms sms = SMS.get(phone);
		return sms != null && System.currentTimeMillis() - sms.time < SMS_VALID_MS;
	}

	// follows

	static synchronized boolean follow(int user, int followed) {
		if (!FOLLOWS.add(user + ">" + followed)) {
			return false;
		}
		FOLLOW_TIMES.put(user + ">" + followed, System.currentTimeMillis() / 1000);
		return true;
	}

	/** When (seconds) the user followed the other, or 0. */
	static synchronized long followedAt(int user, int followed) {
		Long time = FOLLOWS.contains(user + ">" + followed) ? FOLLOW_TIMES.get(user + ">" + followed) : null;
		return time == null ? 0 : time;
	}

	static synchronized boolean unfollow(int user, int followed) {
		return FOLLOWS.remove(user + ">" + followed);
	}

	static synchronized boolean follows(int user, int followed) {
		return FOLLOWS.contains(user + ">" + followed);
	}

	/** How many the user follows ([0]) and how many follow the user ([1]). */
	public static synchronized int[] followCounts(int user) {
		int[] counts = new int[2];
		for (String f : FOLLOWS) {
			String[] ab = f.split(">");
			if (ab[0].equals(String.valueOf(user))) {
				counts[0]++;
			}
			if (ab[1].equals(String.valueOf(user))) {
				counts[1]++;
			}
		}
		return counts;
	}

	// blacklist

	static synchronized Black addBlack(int user, int black) {
		for (Black b : BLACKLIST) {
			if (b.userId == user && b.blackId == black) {
				return null;
			}
		}
		Black b = new Black(nextId++, user, black, System.currentTimeMillis() / 1000);
		BLACKLIST.add(b);
		return b;
	}

	/** The user's blacklist rows, oldest first. */
	public static synchronized List<Black> blacklist(int user) {
		List<Black> out = new ArrayList<Black>();
		for (Black b : BLACKLIST) {
			if (b.userId == user) {
				out.add(b);
			}
		}
		return out;
	}

	static synchronized boolean deleteBlack(String id) {
		for (Black b : BLACKLIST) {
			if (String.valueOf(b.id).equals(id.trim())) {
				BLACKLIST.remove(b);
				return true;
			}
		}
		return false;
	}

	// releases of the app

	/** A release of the app: version code and name, the notes shown to users and the path its APK is served at ("" when none). */
	public static final class Release {
		public final int code;
		public final String name;
		public final String notes;
		public final String apk;

		Release(int code, String name, String notes, String apk) {
			this.code = code;
			this.name = name;
			this.notes = notes;
			this.apk = apk;
		}
	}

	/** The latest release the server offers; at first the app's own version, whose APK is not kept here. */
	private static Release release = new Release(1, "1.0", "K-One 1.0", "");

	/** An admin publishes a release: its APK is kept and served back, and the version checks offer it from now on. */
	public static synchronized Release publishRelease(int code, String name, String notes, byte[] apk) {
		release = new Release(code, name, notes, putFile("apk", ".apk", apk));
		return release;
	}

	static synchronized Release release() {
		return release;
	}

	// uploaded files

	/** Keeps the bytes and answers the path they are served back at (UPLOADS + dir + "/" + a new name + ext). */
	static synchronized String putFile(String dir, String ext, byte[] bytes) {
		String path = UPLOADS + dir + "/" + hex(8) + ext;
		FILES.put(path, bytes);
		return path;
	}

	/** The bytes uploaded at this path, or null. */
	public static synchronized byte[] file(String path) {
		return FILES.get(path);
	}

	/** The file name extension for an upload, from its first bytes (images), else from its name. */
	static String extension(Request.Upload upload) {
		byte[] b = upload.bytes;
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return ".png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
			return ".jpg";
		}
		int dot = upload.filename.lastIndexOf('.');
		return dot < 0 ? "" : upload.filename.substring(dot).toLowerCase();
	}

	static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".json")) {
			return "application/json; charset=utf-8";
		}
		return "application/octet-stream";
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}
}
