/*
 * Wraps one log4j logger in static methods and sets where its output goes: a file, the console or
 * the LogWindow. debug checks the LOG_LEVEL setting on every call, while the other levels go
 * straight to log4j. addFileAndConsoleAppenders reads LOG_FILE and LOG_CONSOLE, so Settings must
 * be loaded before it runs. addLogWindowAppender is called by each LogWindow as it is built.
 */
package rennoren;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;

import rennoren.Settings.Directives;

public class Logger {
	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(RennoRenApp.class);
	/**
	 * Debug, warn and fatal lines show the level padded to five characters; info lines leave it
	 * out.
	 */
	private static final Layout debugPattern = new PatternLayout(
			"%d{dd-MM HH:mm:ss} %-5p - %m%n");
	private static final Layout infoPattern = new PatternLayout(
			"%d{dd-MM HH:mm:ss} - %m%n");
	private static final Layout warnPattern = new PatternLayout(
			"%d{dd-MM HH:mm:ss} %-5p - %m%n");
	private static final Layout fatalPattern = new PatternLayout(
			"%d{dd-MM HH:mm:ss} %-5p - %m%n");

	
	public static void debug(String message) {
		// Only log when the configured level is DEBUG
		if (!Settings.get(Directives.LOG_LEVEL).equals("DEBUG"))
			return;
		logger.debug(message);
	}

	public static void info(String message) {
		logger.info(message);
	}

	public static void warn(String message) {
		logger.warn(message);
	}

	public static void fatal(String message) {
		logger.fatal(message);
	}

	/**
	 * To be called from LogWindow
	 */
	public static void addLogWindowAppender(final LogWindow logWindow) {
		logger.addAppender(new AppenderSkeleton() {
			@Override
			protected void append(final LoggingEvent event) {
				// log4j may append from any thread, so the text pane update is posted to the Swing
				// event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Warn and fatal lines are shown in red; only these four levels are
						// handled, and any other level, such as ERROR, reaches the AssertionError.
						switch (event.getLevel().toInt()) {
						case Level.DEBUG_INT:
							logWindow.log(debugPattern.format(event));
							break;
						case Level.INFO_INT:
							logWindow.log(infoPattern.format(event));
							break;
						case Level.WARN_INT:
							logWindow.log(warnPattern.format(event), true);
							break;
						case Level.FATAL_INT:
							logWindow.log(fatalPattern.format(event), true);
							break;
						default:
							throw new AssertionError();
						}
					}
				});
			}

			public void close() {
			}

			// Returning false tells log4j that this appender formats events itself, using the
			// layouts above.
			public boolean requiresLayout() {
				return false;
			}
		});
	}

	public static void addFileAndConsoleAppenders() {
		String logFileName = Settings.get(Directives.LOG_FILE);
		boolean enabledConsoleAppender = false;
		boolean appenderAdded = false;

		// A blank file name means no file appender is added.
		if (StringUtils.isNotBlank(logFileName)) {
			try {
				FileAppender fileAppender = new FileAppender(warnPattern,
						logFileName);
				logger.addAppender(fileAppender);
				appenderAdded = true;
			} catch (IOException ex) {
				// If the file cannot be opened, output falls back to standard output, and the
				// failure is logged there.
				logger.addAppender(new ConsoleAppender(warnPattern,
						ConsoleAppender.SYSTEM_OUT));
				enabledConsoleAppender = true;
				logger.warn("Couldn't open log file: " + logFileName);
			}
		}
		// This is skipped when the fallback already added a console appender, so each line is not
		// written twice.
		if (!enabledConsoleAppender
				&& Settings.get(Directives.LOG_CONSOLE).equals("true")) {
			logger.addAppender(new ConsoleAppender(warnPattern,
					ConsoleAppender.SYSTEM_OUT));
			appenderAdded = true;
		}
		// A NullAppender is added when no other appender was, so log4j still has one to use.
		if (!appenderAdded)
			logger.addAppender(new NullAppender());

	}

	public static void shutdown() {
		LogManager.shutdown();
	}
}
