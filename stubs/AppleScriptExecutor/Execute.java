/*
 * Stand-in for the AppleScript bridge that RateItemAction calls on a Mac. No registry serves it;
 * this one hands the script to the osascript command and returns what it prints.
 */
package AppleScriptExecutor;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Execute {
	/**
	 * Runs the script and returns its output, trimmed, or the error text where it can't be run.
	 */
	public static String script(String script) {
		try {
			Process process = new ProcessBuilder("osascript", "-e", script).redirectErrorStream(true).start();
			String output = IOUtils.toString(process.getInputStream());
			process.waitFor();
			return output.trim();
		} catch (IOException ex) {
			return ex.getMessage();
		} catch (InterruptedException ex) {
			return ex.getMessage();
		}
	}
}
