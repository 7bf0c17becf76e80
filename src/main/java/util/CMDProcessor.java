/*
 * Runs shell commands as root by starting su as a fresh process for each call. The command goes in
 * on standard input and everything printed is collected. Stdout is read on the calling thread
 * while a helper thread drains stderr; both come back in a CommandResult whose empty streams are
 * null. Failures to start, write or wait are returned as stderr text instead of being thrown.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's root shell: su.runWaitFor starts su, writes the command to its standard input and
 * waits for it to end.
 */
public class CMDProcessor {

	/**
	 * A new su process is started for every runWaitFor, so no shell state such as the working
	 * folder or variables carries over between calls.
	 */
	public final SH su = new SH("su");

	/** True when su runs and reports uid 0. */
	public boolean canSU() {
		CommandResult result = su.runWaitFor("id");
		// Looks for uid=0 in the output of id. For example, uid=0(root) gid=0(root) passes. A
		// refused su gives null or another uid and fails.
		return result.stdout != null && result.stdout.contains("uid=0");
	}

	/** What a command wrote; each is null when it wrote nothing. */
	public static class CommandResult {
		public final String stdout;
		public final String stderr;

		CommandResult(String stdout, String stderr) {
			this.stdout = stdout;
			this.stderr = stderr;
		}
	}

	public static class SH {
		private final String shell;

		public SH(String shell) {
			this.shell = shell;
		}

		public CommandResult runWaitFor(String command) {
			try {
				Process process = new ProcessBuilder(shell).start();
				OutputStream in = process.getOutputStream();
				// Closing stdin after the single line gives the shell end of input, so it exits
				// after the command and the reads below reach end of stream.
				in.write((command + "\n").getBytes());
				in.close();
				// stderr is read beside stdout so that neither pipe fills up and stops the shell.
				ByteArrayOutputStream err = new ByteArrayOutputStream();
				Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
				errReader.start();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(process.getInputStream(), out);
				// Joining before building the result ensures err holds all of stderr.
				errReader.join();
				process.waitFor();
				return new CommandResult(text(out), text(err));
			} catch (IOException e) {
				// A start or write failure gives null stdout and the exception text as stderr, so
				// callers treat it as error output.
				return new CommandResult(null, e.toString());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return new CommandResult(null, e.toString());
			}
		}

		private static void copy(InputStream from, ByteArrayOutputStream to) {
			byte[] buffer = new byte[4096];
			try {
				for (int n; (n = from.read(buffer)) != -1;) {
					to.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// The shell closed its end; what was read is kept.
			}
		}

		private static String text(ByteArrayOutputStream bytes) {
			// Empty output maps to null, as CommandResult documents. toString decodes with the
			// platform default charset.
			return bytes.size() == 0 ? null : bytes.toString();
		}
	}
}
