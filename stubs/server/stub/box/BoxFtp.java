/*
 * Stands in for the KTV box's FTP server (port 21, or 2121 where 21 can't be had, as the app falls back): it serves
 * the box's recordings (<file>_000.mp3) and its song catalogue: song.dat and song.cluster (songs and movies), singer.dat,
 * kone.sql (the class tables), and hda/linux/config/topsinger.dat, in the formats util.KoneUtil and the DAOs read
 * (tab-separated, gb18030). The accounts the app logs in with are redacted in its code, so any name and password is let in.
 * Uses Apache FtpServer.
 */
package stub.box;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class BoxFtp {
	public static int port;
	public static File root;

	/** The songs of the box's catalogue (number, name, singer); the app's copied catalogue lacks the last one. */
	public static final String[][] SONGS = {
			{"10001", "海阔天空", "Beyond"},
			{"90001", "起风了", "买辣椒也用券"},
	};

	private BoxFtp() {
	}

	static void start() throws Exception {
		root = Files.createTempDirectory("ktv-box-ftp").toFile();
		StringBuilder songs = new StringBuilder();
		for (String[] s : SONGS) {
			songs.append("S\t").append(s[0]).append('\t').append(s[1]).append('\t').append(s[2])
					.append("\t1\t1\t0\t50\t").append(s[1].length()).append("\t").append(s[2].charAt(0)).append("\t100\t1\n");
		}
		songs.append("M\t5001\t1292052\t肖申克的救赎\t1994\t美国\t剧情\t犯罪\t\n");
		write("song.dat", songs.toString());
		write("song.cluster", songs.toString());
		write("singer.dat", "Beyond\tB\t0\n买辣椒也用券\tM\t0\n");
		write("kone.sql", "INSERT INTO singer_type VALUES (1,'港台男歌手','港台','男');\n"
				+ "INSERT INTO song_type VALUES ('流行',1,'1');\n"
				+ "INSERT INTO lang_type VALUES ('国语',1);\n");
		write("hda/linux/config/topsinger.dat", "Beyond\t1\n");
		for (KtvBox.Recording r : KtvBox.recordings) {
			byte[] mp3 = new byte[6000];
			mp3[0] = 'I';
			mp3[1] = 'D';
			mp3[2] = '3';
			FileOutputStream out = new FileOutputStream(new File(root, r.file + "_000.mp3"));
			out.write(mp3);
			out.close();
		}

		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(new AnyUser());
		FtpServer server = null;
		for (int p : new int[]{21, 2121}) {
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(KtvBox.HOST);
			listener.setPort(p);
			factory.addListener("default", listener.createListener());
			server = factory.createServer();
			try {
				server.start();
				port = p;
				return;
			} catch (Exception e) {
				// 21 needs privileges; the app tries 2121 next.
			}
		}
		throw new IllegalStateException("no FTP port");
	}

	private static void write(String name, String text) throws Exception {
		File f = new File(root, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("gb18030"));
		out.close();
	}

	/** Lets any account in, with the box's FTP root as its home. */
	private static final class AnyUser implements UserManager {
		public User getUserByName(String name) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setHomeDirectory(root.getAbsolutePath());
			List<Authority> auth = new ArrayList<Authority>();
			auth.add(new ConcurrentLoginPermission(0, 0));
			auth.add(new TransferRatePermission(0, 0));
			user.setAuthorities(auth);
			return user;
		}

		public String[] getAllUserNames() {
			return new String[0];
		}

		public void delete(String name) {
		}

		public void save(User user) {
		}

		public boolean doesExist(String name) {
			return true;
		}

		public User authenticate(Authentication a) throws AuthenticationFailedException {
			if (a instanceof UsernamePasswordAuthentication) {
				return getUserByName(((UsernamePasswordAuthentication) a).getUsername());
			}
			throw new AuthenticationFailedException("user and password needed");
		}

		public String getAdminName() {
			return "admin";
		}

		public boolean isAdmin(String name) {
			return false;
		}
	}
}
