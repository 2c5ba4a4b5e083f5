package itm.nr.serve;

import itm.nr.invert.IndexFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Test helper: the program (NRServer, or another main) in a child JVM, started in a copy of the shipped
 * installation folder, and plain HTTP GETs to its ports.
 */
public class ServerProcess {

	/** Copies install/ into dir, with the four HTTP ports at portBase + 15 .. 18. */
	public static File install(File dir, int portBase) throws Exception {
		// The basedir property, else ".." from the working directory, locates install/.
		copy(new File(System.getProperty("basedir", ".."), "install"), dir);
		File cfg = new File(dir, "etc/Server.cfg");
		String text = read(cfg);
		// Only a port after a space at the end of a line is replaced: base 10000 turns 6015..6018
		// into 10015..10018. Lines ending in \r\n are left as they are.
		for (int p = 6015; p <= 6018; p++)
			text = text.replaceAll(" " + p + "\n", " " + (portBase + p - 6000) + "\n");
		IndexFixture.write(cfg, text);
		return dir;
	}

	private final Process process_;
	private final ByteArrayOutputStream out_ = new ByteArrayOutputStream();

	public ServerProcess(File dir, String... args) throws Exception {
		this(dir, "itm.nr.serve.NRServer", args);
	}

	/** Runs the main of mainClass, from the test class path, in dir. */
	public ServerProcess(File dir, String mainClass, String[] args) throws Exception {
		String[] cmd = new String[args.length + 4];
		// The child runs on the same Java and class path as the tests.
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = mainClass;
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Errors merge into the output, so the one reader thread drains both and the child cannot
		// stall on a full pipe.
		process_ = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		new Thread() {
			public void run() {
				try {
					InputStream in = process_.getInputStream();
					// Byte by byte under the lock, so output() never sees a half-written buffer.
					// The thread ends when the child's output closes.
					for (int c; (c = in.read()) != -1;)
						synchronized (out_) {
							out_.write(c);
						}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public String output() {
		synchronized (out_) {
			// Decoded with the platform's default charset.
			return out_.toString();
		}
	}

	/** Waits up to 30 s for the process to print text; true if it did. */
	public boolean awaitOutput(String text) throws Exception {
		// 300 waits of 100 ms make the 30 s.
		for (int i = 0; i < 300 && output().indexOf(text) < 0; i++)
			Thread.sleep(100);
		return output().indexOf(text) >= 0;
	}

	/** Exit code, waiting up to 30 s; -1 if still running. */
	public int exitCode() throws Exception {
		for (int i = 0; i < 300; i++) {
			try {
				// Throws while the process is still running.
				return process_.exitValue();
			} catch (IllegalThreadStateException e) {
				Thread.sleep(100);
			}
		}
		return -1;
	}

	public void stop() {
		process_.destroy();
	}

	/** The whole response to "GET path" from host:port, or "" when refused or closed. */
	public static String get(String host, int port, String path) {
		try {
			Socket s = new Socket(host, port);
			// A 5 s read timeout throws, so a reply that stalls gives "" and its partial bytes are
			// lost.
			s.setSoTimeout(5000);
			s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
			return readAll(s);
		} catch (Exception e) {
			return "";
		}
	}

	/** All the socket gives until it is closed; then closes it. */
	public static String readAll(Socket s) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = s.getInputStream();
		for (int c; (c = in.read()) != -1;)
			b.write(c);
		s.close();
		// ISO-8859-1 maps every byte to one character, so any reply decodes.
		return b.toString("ISO-8859-1");
	}

	/** Waits up to 30 s for port to accept connections. */
	public static boolean awaitPort(int port) throws Exception {
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return true;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		return false;
	}

	public static String read(File f) throws Exception {
		byte[] b = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		for (int n = 0; n < b.length;)
			n += in.read(b, n, b.length - n);
		in.close();
		return new String(b, "ISO-8859-1");
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++)
				copy(new File(from, names[i]), new File(to, names[i]));
		} else {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			in.close();
			out.close();
		}
	}
}
