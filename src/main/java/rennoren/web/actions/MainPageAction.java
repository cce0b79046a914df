package rennoren.web.actions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import rennoren.Logger;
import rennoren.Settings;
import rennoren.Settings.Directives;
import rennoren.db.MusicDatabase;
import rennoren.db.PermissionsHandler;
import rennoren.user.Group;

/**
 * The web page, filled for the session's user. It is also the log-in page, so no login is needed:
 * a group without access sees only the log-in form.
 */
public class MainPageAction extends BaseAction {
	/**
	 * The classpath folder of page.html and player.js.
	 */
	private static final String RESOURCES = "rennoren/resources/";
	// With the dev setting the page and its script come from here, relative to the working folder
	private static final String SOURCE_RESOURCES = "src/main/resources/" + RESOURCES;
	/**
	 * The name shown for the iTunes DJ playlist.
	 */
	private static final String ITUNES_DJ_NAME = "Party Shuffle";
	// Fields of the template: {{name}}
	private static final Pattern FIELD = Pattern.compile("\\{\\{(\\w+)\\}\\}");

	@Override
	public String getPattern() {
		// Matches both "/" and "/login".
		return "/(login)?";
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		logAction(request, "Opening the main page");
		// Opens with no playlist, and not through a link.
		writePage(response, "", "", false);
	}

	/**
	 * Writes the page, opening with the given playlist loaded when playlistId is not empty.
	 */
	protected void writePage(HttpServletResponse response, String playlistId, String playlistName,
			boolean isLink) throws IOException {
		Group group = user.getGroup();
		MusicDatabase db = getApp().getMusicDatabase();
		PermissionsHandler permissionsHandler = getApp().getPermissionsHandler(group);

		// "All" comes first, followed only by the genres the group can access.
		StringBuilder genres = new StringBuilder(option("All"));
		for (String genre : permissionsHandler.getAccessibleGenres())
			genres.append(option(genre));

		StringBuilder playlists = new StringBuilder();
		// Only accessible playlists are listed, in the database's sorted order. The iTunes DJ
		// playlist is added last whenever the library has one, whatever the group's access.
		for (Map.Entry<String, String> playlist : db.getSortedPlaylists()) {
			if (permissionsHandler.canAccessPlaylist(playlist.getKey()))
				playlists.append(playlistItem(playlist.getKey(), playlist.getValue()));
		}
		if (db.getITunesDjPlaylistPersistentId() != null)
			playlists.append(playlistItem(db.getITunesDjPlaylistPersistentId(), ITUNES_DJ_NAME));

		// Every {{name}} in page.html needs an entry here. An unknown name gives null, which
		// quoteReplacement doesn't accept.
		Map<String, String> fields = new HashMap<String, String>();
		// Plain values are HTML-escaped. Genres and playlists are built from escaped pieces. The
		// footer goes in as raw HTML.
		fields.put("base", escape(baseDir));
		fields.put("username", escape(user.getUsername()));
		fields.put("anonymous", String.valueOf(group.isAnonymous()));
		fields.put("admin", String.valueOf(group.isAdmin()));
		fields.put("canRate", String.valueOf(group.canRate()));
		fields.put("hasAccess", String.valueOf(group.hasAccess()));
		fields.put("userManagement", escape(Settings.get(Directives.USER_MANAGEMENT_ENABLED)));
		fields.put("startPlaying", escape(Settings.get(Directives.START_PLAYING)));
		fields.put("playlist", escape(playlistId));
		fields.put("playlistName", escape(playlistName));
		fields.put("isLink", String.valueOf(isLink));
		// escape turns a null id into an empty string.
		fields.put("djPlaylist", escape(db.getITunesDjPlaylistPersistentId()));
		fields.put("genres", genres.toString());
		fields.put("playlists", playlists.toString());
		fields.put("footer", getFooter());

		// One pass, so that no filled value is read as a field
		Matcher field = FIELD.matcher(readResource("page.html"));
		StringBuffer page = new StringBuffer();
		while (field.find())
			field.appendReplacement(page, Matcher.quoteReplacement(fields.get(field.group(1))));
		field.appendTail(page);

		response.getWriter().print(page);
	}

	/**
	 * The name of a playlist, Party Shuffle included; null for an unknown one.
	 */
	protected String getPlaylistName(String playlistPersistentId) {
		// The persistent id must not be null. The DJ playlist is checked before the library's own
		// names.
		MusicDatabase db = getApp().getMusicDatabase();
		if (playlistPersistentId.equals(db.getITunesDjPlaylistPersistentId()))
			return ITUNES_DJ_NAME;
		return db.getPlaylistName(playlistPersistentId);
	}

	/**
	 * A file of the resources folder: from the source tree with the dev setting, so that it can
	 * be edited without a rebuild, otherwise from the classpath.
	 */
	static String readResource(String name) throws IOException {
		// Only the exact string "true" counts. The path is relative to the working folder.
		if (Settings.get(Directives.DEV).equals("true"))
			return FileUtils.readFileToString(new File(SOURCE_RESOURCES + name), "UTF-8");

		// An absolute classpath path, /rennoren/resources/ plus the name.
		InputStream resource = MainPageAction.class.getResourceAsStream("/" + RESOURCES + name);
		try {
			return IOUtils.toString(resource, "UTF-8");
		} finally {
			resource.close();
		}
	}

	/**
	 * The HTML file that the footer setting names; empty when unset or unreadable.
	 */
	private String getFooter() {
		// An unreadable file only logs a warning, and the page is still served.
		String footerFileName = Settings.get(Directives.FOOTER);
		if (StringUtils.isBlank(footerFileName))
			return "";

		try {
			return FileUtils.readFileToString(new File(footerFileName), "UTF-8");
		} catch (IOException ex) {
			Logger.warn("Couldn't read the footer file " + footerFileName);
			return "";
		}
	}

	private static String option(String value) {
		return "<option value=\"" + escape(value) + "\">" + escape(value) + "</option>";
	}

	private static String playlistItem(String persistentId, String name) {
		return "<li data-id=\"" + escape(persistentId) + "\">" + escape(name) + "</li>";
	}

	/**
	 * null becomes an empty string before escaping.
	 */
	private static String escape(String value) {
		return StringEscapeUtils.escapeHtml(StringUtils.defaultString(value));
	}
}
