/*
 * Collects command-line flags, which args4j delivers by calling the annotated setters, into a
 * static map of settings overrides plus a few static flags that the getters read back. Because the
 * map and flags are static, every instance shares them, and values set during one parse are
 * visible through any later instance. A setter that checks its input puts nothing when the check
 * fails, so the value from Settings stays in force.
 */
package rennoren;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.kohsuke.args4j.Option;

import rennoren.Settings.Directives;

public class CommandLineOptions {
	/**
	 * Keyed by directive, each value is the string form Settings would hold; a directive appears
	 * only if its flag was given and passed the setter's check.
	 */
	private static Map<Settings.Directives, String> overriddenSettings = new HashMap<Settings.Directives, String>();
	@Option(name = "-dev", usage = "development environment (see wiki)")
	public void setDevMode(boolean isDev) {
		// The isDev argument is not read; giving the flag stores "true".
		overriddenSettings.put(Directives.DEV, "true");
	}

	@Option(name = "-log_level", usage = "log level (INFO or DEBUG, defaults to the former)")
	public void setLogLevel(String logLevel) {
		// Matching is exact and case-sensitive; any other value, such as "debug" or "WARN", leaves
		// LOG_LEVEL unset so the default applies.
		if (logLevel.equals("INFO"))
			overriddenSettings.put(Directives.LOG_LEVEL,
					"INFO");
		else if (logLevel.equals("DEBUG"))
			overriddenSettings.put(Directives.LOG_LEVEL,
					"DEBUG");
	}

	@Option(name = "-log_file", usage = "log file")
	public void setLogFile(String logFileName) {
		// Blank or whitespace-only names are dropped rather than stored as an empty setting.
		if (StringUtils.isNotBlank(logFileName))
			overriddenSettings.put(Directives.LOG_FILE,
					logFileName);
	}

	@Option(name = "-log_console", usage = "log to console")
	public void setLogConsole(boolean logConsole) {
		overriddenSettings.put(Directives.LOG_CONSOLE, "true");
	}

	@Option(name = "-port", usage = "port the server listens to (defaults to 15000)")
	public void setPort(Integer port) {
		// Only ports above 1024 are kept; for example -port 8080 stores "8080", while -port 80 or
		// -port 1024 is ignored.
		if (port > 1024)
			overriddenSettings.put(Directives.PORT, port.toString());
	}

	@Option(name = "-xml_location", usage = "iTunes XML config file")
	public void setXmlLocation(String xmlLocation) {
		if (StringUtils.isNotBlank(xmlLocation))
			overriddenSettings.put(Directives.XML_LOCATION, xmlLocation);
	}

	@Option(name = "-footer", usage = "HTML file to fill the footer with")
	public void setFooterFile(String footerFileName) {
		if (StringUtils.isNotBlank(footerFileName))
			overriddenSettings.put(Directives.FOOTER, footerFileName);
	}

	@Option(name = "-user_management_enabled", usage = "Set to be able to manage groups and user accounts")
	public void setUserManagementEnabled(boolean userManagementEnabled) {
		overriddenSettings
				.put(Directives.USER_MANAGEMENT_ENABLED, "true");
	}
	
	private static String superadminUsername;
	private static boolean askSuperuser = false;
	/**
	 * This only records the request; superuserAsked reports it so the caller can prompt for the
	 * credentials after startup.
	 */
	@Option(name = "-create_superadmin", usage = "To set the super administrator "
			+ "username and password through the command line. You'll be asked for "
			+ "that info after the program starts.")
	public void setAskSuperuser(boolean askSuperuser) {
		CommandLineOptions.askSuperuser = askSuperuser;
	}

	private static boolean askedForHelp = false;
	@Option(name = "-help", usage = "This help message")
	public void setAskedForHelp(boolean askedForHelp) {
		CommandLineOptions.askedForHelp = askedForHelp;
	}

	@Option(name = "-background", usage = "Run program in the backgroud. Only useful when ran "
			+ " through the RennoRen_launcher.sh script under Linux/Unix environments.")
	public void setBackground(boolean background) {
	}

	/**
	 * Returns the shared map itself, so a caller's changes are seen through every instance.
	 */
	public Map<Settings.Directives, String> getOverriddenSettings() {
		return overriddenSettings;
	}

	public boolean superuserAsked() {
		return askSuperuser;
	}

	public boolean askedForHelp() {
		return askedForHelp;
	}
}
