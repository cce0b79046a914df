/*
 * Starts the server from main in a fixed order. It parses the command-line options into setting
 * overrides, creates the data folder, loads settings, groups and users, and starts logging. It
 * then locates and loads the library XML into a MusicDatabase, starts the Jetty server, and probes
 * whether that server answers on the machine's network address. State shared with other classes
 * lives in static fields (users, groups, connectionState, connectionInstructions), while the
 * database, covers pool and server belong to the instance and are reached through getters. When a
 * display exists, the log window, the tray and the connection-instructions dialog are added.
 */
package rennoren;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;
import org.mortbay.jetty.servlet.SessionHandler;

import rennoren.Settings.Directives;
import rennoren.db.MusicDatabase;
import rennoren.db.PermissionsHandler;
import rennoren.user.Group;
import rennoren.user.Groups;
import rennoren.user.Users;
import rennoren.web.ActionProcessor;
import rennoren.web.RennoRenActionsConfigurer;
import rennoren.xml.ITunesMusicDatabaseConfigurer;

/**
 * The program: reads the settings, users and groups, loads the iTunes library and serves it on the
 * web, with the tray and its windows where there is a display.
 */
public class RennoRenApp {
	// Data folder with config.ini, users.json and groups.json
	public static final String PULP_PATH = System.getProperty("user.home") + "/.rennoren";
	/**
	 * Ten minutes in milliseconds (10 × 60 × 1000 = 600000), used as both the first delay and the
	 * period of the link-expiry timer.
	 */
	private static final long LINKS_EXPIRATION_PERIOD = 10 * 60 * 1000;

	public static Users users;
	public static Groups groups;
	public static ConnectionInstructions connectionInstructions;
	/**
	 * The reference is final, but checkConnection overwrites both of its fields after the server
	 * has started.
	 */
	public static final ConnectionState connectionState = new ConnectionState();

	private CommandLineOptions options = new CommandLineOptions();
	private File xmlFile;
	private MusicDatabase musicDatabase;
	private CoversPool coversPool = new CoversPool();
	private Server server;
	private LogWindow logWindow;

	/**
	 * This machine's address, and whether the server answers on it.
	 */
	public static class ConnectionState {
		public String ip;
		public boolean open;
	}

	public static void main(String[] args) {
		RennoRenApp app = new RennoRenApp();
		app.parseArgs(args);
		app.checkPulpPathExists();
		app.initializeSettings();
		app.initializeGroupsAndUsers();
		app.initializeLogger();
		// Headless means no screen is available, so the log window, the tray and the dialogs are
		// all skipped.
		boolean display = !GraphicsEnvironment.isHeadless();
		if (display) {
			// Made at once so that it gathers the log lines from now on
			app.logWindow = new LogWindow();
		}
		// Must run before initializeMusicDatabase, which reads the xmlFile field set here; the
		// returned File is not used.
		app.getXMLLocation();
		app.initializeMusicDatabase();
		app.startWebServer();
		// Comes after startWebServer so that the probe finds the port already listening.
		app.checkConnection();
		if (display) {
			boolean trayAvailable = java.awt.SystemTray.isSupported();
			if (trayAvailable) {
				new RennoRenTray().show(app);
			}
			// Created whether or not a tray exists, and told which is the case.
			connectionInstructions = new ConnectionInstructions(trayAvailable);
			// Only the exact string "true" opens the dialog at start.
			if (Settings.get(Directives.SHOW_INSTRUCTIONS_DIALOG).equals("true")) {
				connectionInstructions.setVisible(true);
			}
		}
	}

	/**
	 * On a parse error, prints the message and usage to standard error and exits with 1. On a help
	 * request, prints usage to standard output and exits with 0. Otherwise it hands the overrides
	 * to Settings; main calls this before Settings.init.
	 */
	public void parseArgs(String[] args) {
		CmdLineParser parser = new CmdLineParser(options);
		try {
			parser.parseArgument(args);
		} catch (CmdLineException ex) {
			System.err.println(ex.getMessage());
			printUsage(parser, System.err);
			System.exit(1);
		}
		if (options.askedForHelp()) {
			printUsage(parser, System.out);
			System.exit(0);
		}
		Settings.setOverriddenSettings(options.getOverriddenSettings());
	}

	private void printUsage(CmdLineParser parser, PrintStream out) {
		out.println("Usage: RennoRen_launcher.sh [options]");
		parser.printUsage(out);
	}

	public void checkPulpPathExists() {
		// Also creates missing parent folders; the result is not checked, so an existing folder
		// passes silently.
		new File(PULP_PATH).mkdirs();
	}

	public void initializeSettings() {
		Settings.init();
	}

	public void initializeGroupsAndUsers() {
		// Users asks for the anonymous group, so groups come first
		groups = new Groups();
		users = new Users();
		// Reads from standard input, so startup waits here until two lines arrive.
		if (options.superuserAsked()) {
			askSuperadmin();
		}
	}

	private void askSuperadmin() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			System.out.print("Superadmin username: ");
			String username = in.readLine();
			System.out.print("Superadmin password: ");
			String password = in.readLine();
			// Blank covers null (end of input), empty and whitespace-only, so a username of "  "
			// ends the program with code 1.
			if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
				System.err.println("The username and the password can't be blank");
				System.exit(1);
			}
			users.setSuperadmin(username, password);
		} catch (IOException ex) {
			// A read failure is rethrown unchecked and ends main.
			throw new RuntimeException(ex);
		}
	}

	public void initializeLogger() {
		Logger.addFileAndConsoleAppenders();
	}

	/**
	 * The library file named by the xml_location setting, else the place where iTunes keeps it.
	 */
	public File getXMLLocation() {
		String location = Settings.get(Directives.XML_LOCATION);
		// A blank setting falls back to the default path; for example, with user.home /Users/x the
		// path becomes /Users/x/Music/iTunes/iTunes Music Library.xml.
		if (StringUtils.isBlank(location)) {
			location = System.getProperty("user.home") + "/Music/iTunes/iTunes Music Library.xml";
		}
		xmlFile = new File(location);
		// isFile is false both for a missing path and for a folder, so either case is logged at
		// fatal level and exits with code 1.
		if (!xmlFile.isFile()) {
			String message = "Couldn't find the iTunes library file " + xmlFile
					+ ". Use -xml_location to tell where it is.";
			Logger.fatal(message);
			System.err.println(message);
			System.exit(1);
		}
		return xmlFile;
	}

	public File getXMLFile() {
		return xmlFile;
	}

	public void initializeMusicDatabase() {
		musicDatabase = new MusicDatabase();
		// Fills the database from the XML file; getXMLLocation must already have set xmlFile.
		ITunesMusicDatabaseConfigurer.configure(musicDatabase, xmlFile);
		Logger.info("Loaded " + musicDatabase.getNumSongs() + " songs from " + xmlFile);
	}

	public void startWebServer() {
		final ActionProcessor actionProcessor = new ActionProcessor();
		// Registers the actions with the processor before the server begins taking requests.
		new RennoRenActionsConfigurer(this, actionProcessor).configure();

		// SessionUtil keeps the user in the session
		SessionHandler sessionHandler = new SessionHandler();
		// Every request passes through the session handler to the processor; marking it handled
		// stops Jetty from passing it on.
		sessionHandler.setHandler(new AbstractHandler() {
			public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
					throws IOException, ServletException {
				actionProcessor.handleRequest(request, response);
				HttpConnection.getCurrentConnection().getRequest().setHandled(true);
			}
		});
		// The port setting must parse as an int, otherwise NumberFormatException escapes.
		server = new Server(Integer.parseInt(Settings.get(Directives.PORT)));
		server.setHandler(sessionHandler);
		try {
			server.start();
		} catch (Exception ex) {
			throw new RuntimeException("Couldn't start the web server on port " + Settings.get(Directives.PORT), ex);
		}
		Logger.info("Server started on port " + Settings.get(Directives.PORT));

		// Runs as a daemon, so the timer does not keep the JVM alive; ten minutes after start, and
		// every ten minutes after that, it expires old playlist and song links.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				LinkIds.getInstance().expireOldPlaylistLinks();
				LinkIds.getInstance().expireOldSongsLinks();
			}
		}, LINKS_EXPIRATION_PERIOD, LINKS_EXPIRATION_PERIOD);
	}

	/**
	 * Finds this machine's own non-loopback address and whether the server answers on it.
	 */
	private void checkConnection() {
		try {
			// Starts from the host name's address. Each later non-loopback IPv4 address overwrites
			// it, so the last one found across all interfaces wins.
			connectionState.ip = InetAddress.getLocalHost().getHostAddress();
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						connectionState.ip = address.getHostAddress();
					}
				}
			}
		} catch (IOException ex) {
			// If any lookup fails, the address falls back to loopback, even if some interfaces
			// were already read.
			connectionState.ip = "127.0.0.1";
		}
		Socket socket = new Socket();
		try {
			// Connects to the server's own port with a 2000 ms timeout; open becomes true only
			// when the TCP connection succeeds.
			socket.connect(new InetSocketAddress(connectionState.ip, Integer.parseInt(Settings.get(Directives.PORT))), 2000);
			connectionState.open = true;
		} catch (IOException ex) {
			connectionState.open = false;
		} finally {
			// A failure while closing the probe socket does not change the result, so it is
			// ignored.
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}

	public MusicDatabase getMusicDatabase() {
		return musicDatabase;
	}

	public CoversPool getCoversPool() {
		return coversPool;
	}

	/**
	 * Makes a new handler on each call, bound to the given group over the shared database.
	 */
	public PermissionsHandler getPermissionsHandler(Group group) {
		PermissionsHandler permissionsHandler = new PermissionsHandler(musicDatabase);
		permissionsHandler.setGroup(group);
		return permissionsHandler;
	}

	public void showLogWindow() {
		// The null argument centres the window on screen; logWindow is created in main only when a
		// display exists.
		logWindow.setLocationRelativeTo(null);
		logWindow.setVisible(true);
	}

	public void shutdown() {
		Logger.info("Shutting down");
		try {
			// A stop failure is only logged, so logging still shuts down and the process exits
			// with 0.
			server.stop();
		} catch (Exception ex) {
			Logger.warn("Couldn't stop the web server");
		}
		Logger.shutdown();
		System.exit(0);
	}

	public static boolean isMac() {
		// A prefix test on os.name, so "Mac OS X" gives true.
		return System.getProperty("os.name").startsWith("Mac");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}
}
