package rennoren;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Test helper: writes the test library (library.xml and its song.mp3) under target/ and starts
 * the program once for the whole test run, through RennoRenApp's own start steps.
 */
public final class TestLibrary {
	private static RennoRenApp app;
	private static int port;

	/**
	 * Writes a fresh copy of the library into dir and returns the XML file.
	 */
	public static File write(File dir) throws IOException {
		dir.mkdirs();
		File song = new File(dir, "song.mp3");
		try (InputStream in = TestLibrary.class.getResourceAsStream("song.mp3")) {
			FileUtils.copyInputStreamToFile(in, song);
		}
		String xml;
		try (InputStream in = TestLibrary.class.getResourceAsStream("library.xml")) {
			xml = IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		File xmlFile = new File(dir, "library.xml");
		// The @MUSIC@ placeholder becomes dir's absolute path, so the library's tracks point at
		// the copied song.mp3.
		FileUtils.writeStringToFile(xmlFile, xml.replace("@MUSIC@", dir.getAbsolutePath()), StandardCharsets.UTF_8);
		return xmlFile;
	}

	/**
	 * The program, started on the test library with its web server listening on a free port.
	 */
	public static synchronized RennoRenApp app() throws IOException {
		// Synchronized and started once, so every test class shares one program and one web server
		// in the JVM.
		if (app == null) {
			File xml = write(new File("target/test-library"));
			// Binding port 0 makes the system pick a free port. The socket is closed again so the
			// web server can bind that port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			app = new RennoRenApp();
			// User management is switched on for the log-in, user and group tests.
			app.parseArgs(new String[] { "-xml_location", xml.getAbsolutePath(), "-port", String.valueOf(port),
					"-user_management_enabled" });
			// Same order as the program's own start: settings before groups, users and logger, the
			// XML location before the database, and the web server last.
			app.checkPulpPathExists();
			app.initializeSettings();
			app.initializeGroupsAndUsers();
			app.initializeLogger();
			app.getXMLLocation();
			app.initializeMusicDatabase();
			app.startWebServer();
		}
		return app;
	}

	public static String baseUrl() throws IOException {
		app();
		return "http://localhost:" + port;
	}
}
