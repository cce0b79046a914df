/*
 * Exercises the web actions over HTTP against the program that TestLibrary starts once per run.
 * Client is one browser session: it keeps the session cookie, posts form fields when given, and
 * reads the reply as bytes, text or JSON. addAccounts puts an admin and a user into the shared
 * stores before the tests, the user's group limited to one playlist, and removeAccounts deletes
 * and saves them afterwards. Tests that change the anonymous group or the overridden settings put
 * them back in finally blocks, because every test shares the same running program.
 */
package rennoren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rennoren.CommandLineOptions;
import rennoren.LinkIds;
import rennoren.RennoRenApp;
import rennoren.Settings.Directives;
import rennoren.TestLibrary;
import rennoren.user.Group;
import rennoren.user.Groups;
import rennoren.user.User;

/**
 * The web actions through the running program, as the page calls them.
 */
public class WebActionsTest {
	/**
	 * The accounts and group these tests add and remove again after them.
	 */
	private static final String ADMIN = "webtest-admin", USER = "webtest-user", GROUP = "webtest-rock";
	private static final String PASSWORD = "pw";
	/**
	 * Paging suffix for list actions: the first ten results.
	 */
	private static final String PAGE = "/startIndex=0&results=10";
	/**
	 * The test song's bytes, which a streamed or downloaded song must match exactly.
	 */
	private static byte[] mp3;

	@BeforeClass
	public static void addAccounts() throws Exception {
		TestLibrary.app();
		// The same resource TestLibrary copies into the library folder, so it matches the songs
		// the program serves.
		mp3 = IOUtils.toByteArray(TestLibrary.class.getResourceAsStream("song.mp3"));
		Group group = new Group(GROUP);
		group.setHasAccess(true);
		// The group reaches only playlist AAAA000000000006, shown as "Rock Only" in the pages.
		group.setAccessPlaylists(new ArrayList<String>(Arrays.asList("AAAA000000000006")));
		RennoRenApp.groups.add(group);
		addUser(ADMIN, Groups.INITIAL_ADMIN_GROUP_NAME);
		addUser(USER, GROUP);
	}

	private static void addUser(String username, String group) {
		User user = new User();
		user.setUsername(username);
		user.setFullname(username);
		user.setEmail("");
		user.setGroup(group);
		user.setClearPassword(PASSWORD);
		// Nothing is saved here; removeAccounts saves once the accounts are deleted.
		RennoRenApp.users.add(user);
	}

	@AfterClass
	public static void removeAccounts() {
		RennoRenApp.users.delete(ADMIN);
		RennoRenApp.users.delete(USER);
		RennoRenApp.users.save();
		RennoRenApp.groups.delete(GROUP);
		RennoRenApp.groups.save();
	}

	@Test
	public void faviconAndTestPage() throws Exception {
		Client client = new Client();
		// The icon is expected to be served unchanged from the classpath resource.
		assertArrayEquals(IOUtils.toByteArray(getClass().getResourceAsStream("/rennoren/resources/favicon.ico")),
				client.bytes("/favicon.ico"));
		assertEquals("ACK", client.text("/test").trim());
	}

	@Test
	public void mainPageIsFilledForAnonymousWithTheFooter() throws Exception {
		File footer = new File("target/web-footer.html");
		FileUtils.writeStringToFile(footer, "<p>Footer &amp; more</p>", StandardCharsets.UTF_8);
		// The test expects the server to read its settings through this map, so a FOOTER put here
		// changes the live footer until the finally removes it.
		Map<Directives, String> options = new CommandLineOptions().getOverriddenSettings();
		options.put(Directives.FOOTER, footer.getPath());
		try {
			String page = new Client().text("/");
			// Without a log-in the page marks the visitor as anonymous and not an admin.
			assertTrue(page.contains("data-username=\"\" data-anonymous=\"true\" data-admin=\"false\""));
			assertTrue(page.contains("data-user-management=\"true\""));
			// The genre list starts with All, then the library's genres, here Jazz and Rock.
			assertTrue(page.contains("<option value=\"All\">All</option><option value=\"Jazz\">Jazz</option>"
					+ "<option value=\"Rock\">Rock</option>"));
			// Both ordinary playlists are listed, then the DJ queue, Party Shuffle, last.
			assertTrue(page.contains("<li data-id=\"AAAA000000000005\">Favourites</li><li data-id=\"AAAA000000000006\">"
					+ "Rock Only</li><li data-id=\"AAAA000000000003\">Party Shuffle</li>"));
			// The footer file goes into the page as it is, so its &amp; is not escaped a second
			// time.
			assertTrue(page.contains("<footer><p>Footer &amp; more</p></footer>"));

			options.put(Directives.FOOTER, "target/no-such-footer.html");
			// A footer file that does not exist gives an empty footer rather than an error.
			assertTrue(new Client().text("/login").contains("<footer></footer>"));
		} finally {
			// Removed rather than set back, which leaves the footer unset again.
			options.remove(Directives.FOOTER);
		}
	}

	@Test
	public void mainPageIsFilledForLoggedInUsers() throws Exception {
		String page = new Client().login(ADMIN, PASSWORD).text("/");
		assertTrue(page.contains("data-username=\"" + ADMIN + "\" data-anonymous=\"false\" data-admin=\"true\""));
		assertTrue(page.contains("data-can-rate=\"true\" data-has-access=\"true\""));

		// A group limited to one playlist sees that one and the DJ queue
		page = new Client().login(USER, PASSWORD).text("/");
		assertTrue(page.contains("data-admin=\"false\""));
		// The group's only playlist holds Rock songs, so the genre list shrinks to All and Rock,
		// and the playlists to that one and the DJ queue.
		assertTrue(page.contains("<select id=\"genre\"><option value=\"All\">All</option><option value=\"Rock\">Rock</option></select>"));
		assertTrue(page.contains("<ul id=\"playlists\"><li data-id=\"AAAA000000000006\">Rock Only</li>"
				+ "<li data-id=\"AAAA000000000003\">Party Shuffle</li></ul>"));
	}

	@Test
	public void playlistPageAndScript() throws Exception {
		Client client = new Client();
		// Opened by its link ID the page says data-is-link is true, and opened by the plain ID
		// false.
		String link = LinkIds.getInstance().getPlaylistLinkId("AAAA000000000006");
		String page = client.text("/playlists/" + link);
		assertTrue(page.contains("data-playlist=\"" + link + "\" data-playlist-name=\"Rock Only\""));
		assertTrue(page.contains("data-is-link=\"true\""));
		page = client.text("/playlists/AAAA000000000005");
		assertTrue(page.contains("data-playlist=\"AAAA000000000005\" data-playlist-name=\"Favourites\""));
		assertTrue(page.contains("data-is-link=\"false\""));

		String script = client.text("/player.js");
		// last keeps the connection of the latest request, so its headers can be checked.
		assertTrue(client.last.getContentType().startsWith("text/javascript"));
		assertEquals(IOUtils.toString(getClass().getResourceAsStream("/rennoren/resources/player.js"),
				StandardCharsets.UTF_8), script);
	}

	@Test
	public void browseAndSearch() throws Exception {
		Client client = new Client();
		assertEquals("[{\"artistName\":\"Artist One\"}]", client.json("/getArtistsForGenre/Rock").getString("records"));
		assertEquals("[{\"albumName\":\"Album Y\"}]", client.json("/getAlbumsForArtist/All/Artist%20Two").getString("records"));
		// The search ignores case: "gAm" finds Gamma.
		assertEquals("[Gamma]", names(client.json("/search/gAm" + PAGE)));
	}

	@Test
	public void albumSongsAreSortedAndPaged() throws Exception {
		// dir=1 sorts by name descending, Gamma, Delta, Beta, Alpha; startIndex=1 with results=2
		// gives Delta, Beta, while totalRecords still counts all four.
		JSONObject songs = new Client().json("/getAlbumSongs/All/All/All/sort=name&dir=1&startIndex=1&results=2");
		assertEquals(4, songs.getInt("totalRecords"));
		assertEquals("[Delta, Beta]", names(songs));
	}

	@Test
	public void songsStreamDownloadAndCoverAfterAStream() throws Exception {
		Client client = new Client();
		// The Album Z cover is empty before song 104 has streamed and has data after it.
		assertEquals(0, client.bytes("/getAlbumCover/Album%20Z.jpeg").length);
		assertArrayEquals(mp3, client.bytes("/songs/104.mp3"));
		byte[] cover = client.bytes("/getAlbumCover/Album%20Z.jpeg");
		assertEquals((byte) 0xFF, cover[0]);
		assertEquals((byte) 0xD8, cover[1]);

		assertArrayEquals(mp3, client.bytes("/downloadSong/101"));
		// A download is sent as an attachment named after the song.
		assertEquals("attachment; filename=\"Alpha.mp3\"", client.last.getHeaderField("Content-Disposition"));

		// Unknown songs give nothing
		assertEquals(0, client.bytes("/songs/999.mp3").length);
		assertEquals(0, client.bytes("/downloadSong/999").length);
	}

	@Test
	public void playlistSongsByIdAndByLink() throws Exception {
		// Anonymous visitors may see Favourites; its songs come in playlist order.
		assertEquals("[Alpha, Gamma]", names(new Client().json("/playlists/ajax/AAAA000000000005" + PAGE)));

		// Favourites is beyond the group, except through a link, whose songs stream
		Client user = new Client().login(USER, PASSWORD);
		// The 401 is the replyCode in the JSON body: getInputStream would throw on an HTTP error
		// status, so the request itself succeeded.
		assertEquals(401, user.json("/playlists/ajax/AAAA000000000005" + PAGE).getInt("replyCode"));
		String link = LinkIds.getInstance().getPlaylistLinkId("AAAA000000000005");
		assertEquals("[Gamma, Alpha]", names(user.json("/playlists/ajax/" + link + "/sort=name&dir=1&startIndex=0&results=10")));
		// The same song streams through the playlist link but not by its plain path.
		assertArrayEquals(mp3, user.bytes("/songs/" + link + "/103.mp3"));
		assertEquals(0, user.bytes("/songs/103.mp3").length);
	}

	@Test
	public void djQueueAddsAndPlaysNextInOrder() throws Exception {
		// AAAA000000000003 is the DJ queue, Party Shuffle.
		String queue = "/playlists/ajax/AAAA000000000003" + PAGE;
		Client client = new Client();
		client.json("/AddITunesDj/ajax/101");
		client.json("/AddITunesDj/ajax/103");
		// Playing 104 next puts Delta ahead of the added songs: Delta, Alpha, Gamma.
		assertEquals(200, client.json("/PlayNextITunesDj/104").getInt("replyCode"));
		assertEquals("[Delta, Alpha, Gamma]", names(client.json(queue)));
		// A new Client is a new session, with an empty queue of its own.
		assertEquals("[]", names(new Client().json(queue)));

		// Songs beyond the group are left out of its queue
		Client user = new Client().login(USER, PASSWORD);
		user.json("/AddITunesDj/ajax/103");
		user.json("/PlayNextITunesDj/102");
		// Song 103 is only in Favourites, beyond the group, so only 102, Beta, ends up in its
		// queue.
		assertEquals("[Beta]", names(user.json(queue)));
	}

	@Test
	public void playlistAndSongLinks() throws Exception {
		Client admin = new Client().login(ADMIN, PASSWORD);
		JSONObject link = admin.json("/getPlaylistLink/AAAA000000000005");
		// While anonymous users are not limited, the link never expires and its ID is simply the
		// playlist ID, and a song link is the song ID.
		assertFalse(link.getBoolean("expires"));
		assertEquals("AAAA000000000005", link.getString("linkId"));
		assertEquals("101", admin.json("/getSongLink/101").getString("linkId"));

		// Where anonymous users are limited, links expire and open what the session can't reach
		Group anonymous = RennoRenApp.groups.getAnonymous();
		// Changes the shared anonymous group in memory; the finally sets it back to null, which
		// means no limit.
		anonymous.setAccessPlaylists(new ArrayList<String>(Arrays.asList("AAAA000000000006")));
		try {
			link = admin.json("/getPlaylistLink/AAAA000000000005");
			assertTrue(link.getBoolean("expires"));
			Client stranger = new Client();
			// A session with no log-in opens, through the expiring link, a playlist beyond its
			// group.
			assertEquals("[Alpha, Gamma]", names(stranger.json("/playlists/ajax/" + link.getString("linkId") + PAGE)));

			link = admin.json("/getSongLink/103");
			assertTrue(link.getBoolean("expires"));
			assertArrayEquals(mp3, stranger.bytes("/songs/" + link.getString("linkId") + "/103.mp3"));
			assertEquals(0, stranger.bytes("/songs/103.mp3").length);

			Client user = new Client().login(USER, PASSWORD);
			// A group cannot make links to what it cannot reach itself.
			assertEquals(401, user.json("/getPlaylistLink/AAAA000000000005").getInt("replyCode"));
			assertEquals(401, user.json("/getSongLink/103").getInt("replyCode"));
		} finally {
			anonymous.setAccessPlaylists(null);
		}
	}

	@Test
	public void ratingRewritesTheXml() throws Exception {
		Client admin = new Client().login(ADMIN, PASSWORD);
		// songId is the tail of the persistent ID: "1111111111111104".substring(13) is "104".
		assertEquals(200, rate(admin, "1111111111111104", "60"));
		// record reads the XML file back, so the rating is checked as written to disk as well as
		// in the database.
		assertTrue(record("104").contains("<key>Rating</key><integer>60</integer>"));
		assertEquals("60", TestLibrary.app().getMusicDatabase().getSong("104").rating);
		// Taking the rating away
		assertEquals(200, rate(admin, "1111111111111104", "0"));
		assertTrue(record("104").contains("<key>Rating</key><integer>0</integer>"));

		// 50 is refused while 60 and 0 are taken, an unknown song also gives 400, and an anonymous
		// session gives 401.
		assertEquals(400, rate(admin, "1111111111111104", "50"));
		assertEquals(400, rate(admin, "1111111111111999", "60"));
		assertEquals(401, rate(new Client(), "1111111111111104", "60"));
	}

	private static String record(String trackId) throws IOException {
		String xml = FileUtils.readFileToString(TestLibrary.app().getXMLFile(), StandardCharsets.UTF_8);
		// Finds the track's dict by its Track ID key and takes the text up to the next </dict>;
		// this works only while key and value are written with no white space between them.
		int record = xml.indexOf("<key>Track ID</key><integer>" + trackId + "</integer>");
		return xml.substring(record, xml.indexOf("</dict>", record));
	}

	private int rate(Client client, String persistentId, String rating) throws Exception {
		// Sent as posted form fields.
		return client.json("/rateItem", "songPersistentId", persistentId, "songId", persistentId.substring(13),
				"rating", rating).getInt("replyCode");
	}

	@Test
	public void authenticateAndLogout() throws Exception {
		Client client = new Client();
		assertEquals(401, client.json("/authenticate", "username", ADMIN, "password", "wrong").getInt("replyCode"));
		assertEquals(200, client.json("/authenticate", "username", ADMIN, "password", PASSWORD).getInt("replyCode"));
		assertTrue(client.text("/").contains("data-username=\"" + ADMIN + "\""));

		// Redirects are not followed, so the 303 and its Location, the base URL, can be checked.
		client.bytes("/logout");
		assertEquals(303, client.last.getResponseCode());
		assertEquals(TestLibrary.baseUrl(), client.last.getHeaderField("Location"));
		assertTrue(client.text("/").contains("data-anonymous=\"true\""));

		// Where anonymous users have no access, they are sent to the log-in page
		RennoRenApp.groups.getAnonymous().setHasAccess(false);
		try {
			client.bytes("/search/gAm" + PAGE);
			assertEquals(303, client.last.getResponseCode());
			// A redirect to the log-in page rather than a 401 in a JSON reply.
			assertEquals(TestLibrary.baseUrl() + "/login", client.last.getHeaderField("Location"));
		} finally {
			RennoRenApp.groups.getAnonymous().setHasAccess(true);
			RennoRenApp.groups.getAnonymous().setAccessPlaylists(null);
		}
	}

	@Test
	public void adminManagesGroups() throws Exception {
		Client admin = new Client().login(ADMIN, PASSWORD), user = new Client().login(USER, PASSWORD);
		// An empty name_old with isNew 1 makes a new group with access to Favourites.
		String[] group = { "name_old", "", "name", "webtest-new", "isNew", "1", "isAnonymous", "0", "isAdmin", "0",
				"hasAccess", "1", "canRate", "1", "access_playlists", "AAAA000000000005" };
		// Each admin action gives 401 to a user who is not an admin.
		for (String action : new String[] { "/getGroups", "/getAllPlaylists", "/getGroupData/Admin" })
			assertEquals(401, user.json(action).getInt("replyCode"));
		assertEquals(401, user.json("/saveGroup", group).getInt("replyCode"));
		assertEquals(401, user.json("/deleteGroup", "group", GROUP).getInt("replyCode"));

		assertEquals(200, admin.json("/saveGroup", group).getInt("replyCode"));
		// Saving the same new group again gives 409, since the name is now taken.
		assertEquals(409, admin.json("/saveGroup", group).getInt("replyCode"));
		assertTrue(admin.json("/getGroups").getString("groups").contains("\"webtest-new\""));
		JSONObject data = admin.json("/getGroupData/webtest-new");
		assertEquals("[\"AAAA000000000005\"]", data.getString("access_playlists"));
		assertTrue(data.getBoolean("canRate"));
		// The names of the ordinary playlists; the DJ queue is not among them.
		assertEquals("[\"Favourites\",\"Rock Only\"]", admin.json("/getAllPlaylists").getString("names"));

		assertEquals(200, admin.json("/deleteGroup", "group", "webtest-new").getInt("replyCode"));
		// Deleting or reading a group that is gone gives 400.
		assertEquals(400, admin.json("/deleteGroup", "group", "webtest-new").getInt("replyCode"));
		assertEquals(400, admin.json("/getGroupData/webtest-new").getInt("replyCode"));
	}

	@Test
	public void adminManagesUsersAndUsersTheirProfile() throws Exception {
		Client admin = new Client().login(ADMIN, PASSWORD), user = new Client().login(USER, PASSWORD);
		String[] newUser = { "username_old", "", "isNew", "1", "username", "webtest-new", "fullname", "New One",
				"email", "new@example.com", "password", "pw2", "group", GROUP };
		for (String action : new String[] { "/getUsers", "/getUserData/" + ADMIN })
			assertEquals(401, user.json(action).getInt("replyCode"));
		assertEquals(401, user.json("/saveUser", newUser).getInt("replyCode"));
		assertEquals(401, user.json("/deleteUser", "user", ADMIN).getInt("replyCode"));

		assertEquals(200, admin.json("/saveUser", newUser).getInt("replyCode"));
		// Saving the same new user again gives 409, since the name is now taken.
		assertEquals(409, admin.json("/saveUser", newUser).getInt("replyCode"));
		assertTrue(admin.json("/getUsers").getString("users").contains("\"webtest-new\""));
		assertEquals(GROUP, admin.json("/getUserData/webtest-new").getString("group"));

		// The own profile, with the password kept when none is given
		Client newcomer = new Client().login("webtest-new", "pw2");
		// username_old names the account being changed, and an empty password leaves the old one
		// in place.
		String[] profile = { "username_old", "webtest-new", "isNew", "0", "username", "webtest-new", "fullname", "Renamed",
				"email", "", "password", "" };
		assertEquals(200, newcomer.json("/saveProfile", profile).getInt("replyCode"));
		assertEquals("Renamed", newcomer.json("/getUserData/webtest-new").getString("fullname"));
		// Logging in with pw2 again shows the blank password kept it.
		new Client().login("webtest-new", "pw2");
		// Pointing username_old at another account is refused.
		profile[1] = ADMIN;
		assertEquals(401, newcomer.json("/saveProfile", profile).getInt("replyCode"));
		// The profile makes no new account
		String[] another = { "username_old", "webtest-new", "isNew", "1", "username", "webtest-other", "fullname", "Other",
				"email", "", "password", "pw3" };
		// A new account through the profile is refused, and the 400 below shows none was made.
		assertEquals(401, newcomer.json("/saveProfile", another).getInt("replyCode"));
		assertEquals(400, admin.json("/getUserData/webtest-other").getInt("replyCode"));

		assertEquals(200, admin.json("/deleteUser", "user", "webtest-new").getInt("replyCode"));
		assertEquals(400, admin.json("/deleteUser", "user", "webtest-new").getInt("replyCode"));
		assertEquals(400, admin.json("/getUserData/webtest-new").getInt("replyCode"));
	}

	@Test
	public void aRequestKeepsItsOwnUserWhileAnotherRunsTheSameAction() throws Exception {
		Client user = new Client().login(USER, PASSWORD), admin = new Client().login(ADMIN, PASSWORD);
		// The user's own profile form, which also asks for the Admin group; the last check expects
		// the group to stay as it was.
		String body = "username_old=" + USER + "&isNew=0&username=" + USER + "&fullname=" + USER
				+ "&email=&password=&group=Admin";
		try (Socket socket = new Socket("localhost", new URL(TestLibrary.baseUrl()).getPort())) {
			OutputStream out = socket.getOutputStream();
			// HTTP/1.0 with the user's cookie; Content-Length announces the whole body but only 10
			// characters are sent, so the server waits for the rest.
			out.write(("POST /saveProfile HTTP/1.0\r\nCookie: " + user.cookie + "\r\nContent-Type: "
					+ "application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n\r\n"
					+ body.substring(0, 10)).getBytes(StandardCharsets.UTF_8));
			out.flush();
			// The profile save waits for the rest of its form while the admin saves a user
			Thread.sleep(500);
			// While the profile save waits, the admin's save runs with the admin's session and
			// gets 409 for the taken name.
			assertEquals(409, admin.json("/saveUser", "username_old", "", "isNew", "1", "username", USER, "fullname", "",
					"email", "", "password", "pw", "group", "Admin").getInt("replyCode"));
			out.write(body.substring(10).getBytes(StandardCharsets.UTF_8));
			// With HTTP/1.0 the server closes the connection after the reply, so reading to the
			// end returns the whole reply.
			assertTrue(IOUtils.toString(socket.getInputStream(), StandardCharsets.UTF_8).contains("\"replyCode\":200"));
		}
		assertEquals(GROUP, admin.json("/getUserData/" + USER).getString("group"));
	}

	private static String names(JSONObject songs) throws Exception {
		List<String> names = new ArrayList<String>();
		JSONArray records = songs.getJSONArray("records");
		// Collects each record's name and prints them like [Alpha, Gamma] for easy comparison.
		for (int i = 0; i < records.length(); i++)
			names.add(records.getJSONObject(i).getString("name"));
		return names.toString();
	}

	/**
	 * One browser session: keeps the session cookie; params, when given, are posted.
	 */
	private static class Client {
		private String cookie;
		private HttpURLConnection last;

		Client login(String username, String password) throws Exception {
			assertEquals(200, json("/authenticate", "username", username, "password", password).getInt("replyCode"));
			return this;
		}

		byte[] bytes(String path, String... params) throws IOException {
			// Each request opens a new connection to the started program's port.
			last = (HttpURLConnection) new URL(TestLibrary.baseUrl() + path).openConnection();
			last.setInstanceFollowRedirects(false);
			if (cookie != null)
				last.setRequestProperty("Cookie", cookie);
			// params come in name and value pairs, and only the values are URL-encoded;
			// setDoOutput makes the request a POST.
			if (params.length > 0) {
				StringBuilder form = new StringBuilder();
				for (int i = 0; i < params.length; i += 2)
					form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
				last.setDoOutput(true);
				last.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading a header sends the request; the cookie keeps the part before the first ';'
			// and is replaced whenever the server sends a new one.
			String session = last.getHeaderField("Set-Cookie");
			if (session != null)
				cookie = session.split(";")[0];
			// getInputStream throws an IOException on an HTTP error status, so refusals show up as
			// a replyCode in the JSON body.
			return IOUtils.toByteArray(last.getInputStream());
		}

		String text(String path) throws IOException {
			return new String(bytes(path), StandardCharsets.UTF_8);
		}

		JSONObject json(String path, String... params) throws Exception {
			return new JSONObject(new String(bytes(path, params), StandardCharsets.UTF_8));
		}
	}
}
