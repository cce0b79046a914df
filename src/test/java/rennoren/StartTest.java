/*
 * Checks how the program starts. An iTunes library XML is loaded into the music database, keeping
 * some tracks and playlists and leaving out others. Command line options reach Settings, and users
 * and groups survive a save and a fresh load. Most tests share the one program that
 * TestLibrary.app() starts for the whole run. The users and groups test writes to the shared
 * static RennoRenApp stores, so it deletes what it added and saves again at the end.
 */
package rennoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import rennoren.Settings.Directives;
import rennoren.db.MusicDatabase;
import rennoren.user.Group;
import rennoren.user.Groups;
import rennoren.user.User;
import rennoren.user.Users;
import rennoren.xml.ITunesMusicDatabaseConfigurer;

public class StartTest {

	@Test
	public void loadsTheLibraryKeepingSongsAndPlaylistsThatCount() throws Exception {
		// The database of the single started program, so any test that changes it changes it for
		// every later test too.
		MusicDatabase db = TestLibrary.app().getMusicDatabase();
		// mp3 and m4a tracks are kept, the m4v is not
		assertEquals(4, db.getNumSongs());
		assertNull(db.getSong("105"));
		assertEquals("Beta Song.m4a", db.getSong("102").getFile().getName());
		// trackNumber is an Integer, so it is compared with a boxed 2, while the rating is kept as
		// the string "80".
		assertEquals(Integer.valueOf(2), db.getSong("101").trackNumber);
		assertEquals("80", db.getSong("101").rating);
		// master, Music, Genius and Party Shuffle are left out of the playlists
		assertEquals(new HashSet<String>(Arrays.asList("AAAA000000000005", "AAAA000000000006")), db.getPlaylists().keySet());
		assertEquals("AAAA000000000001", db.getMasterPlaylistID());
		assertEquals("AAAA000000000003", db.getITunesDjPlaylistPersistentId());
		// Compared as sets, so the check holds whatever order the playlist's songs come in.
		assertEquals(new HashSet<RennoRenSong>(Arrays.asList(db.getSong("101"), db.getSong("103"))),
				new HashSet<RennoRenSong>(db.getPlaylistSongs().get("AAAA000000000005")));
	}

	@Test
	public void loadsAnIndentedLibraryWithoutDoctype() throws Exception {
		MusicDatabase db = new MusicDatabase();
		// No DOCTYPE, so the white space between the elements reaches the parser as text
		ITunesMusicDatabaseConfigurer.configure(db, new File(getClass().getResource("indented-library.xml").toURI()));
		// The dropped m4v leaves none of its fields to the song after it
		assertEquals(1, db.getNumSongs());
		assertEquals("Song", db.getSong("2").name);
		// A field the record leaves out reads as the empty string for text and null for the track
		// number.
		assertEquals("", db.getSong("2").album);
		assertNull(db.getSong("2").trackNumber);
		// getPlaylists maps each playlist ID to its name.
		assertEquals("Mine", db.getPlaylists().get("PL"));
		assertEquals(Arrays.asList(db.getSong("2")), new ArrayList<RennoRenSong>(db.getPlaylistSongs().get("PL")));
	}

	@Test
	public void commandLineOptionsReachSettings() throws Exception {
		TestLibrary.app();
		// The port the started program runs with; parsing new arguments later is expected to leave
		// it as it is, although -port 1024 is given.
		String port = Settings.get(Directives.PORT);
		new RennoRenApp().parseArgs(new String[] { "-port", "1024", "-log_file", "target/options.log" });
		assertEquals(port, Settings.get(Directives.PORT));
		assertEquals("target/options.log", Settings.get(Directives.LOG_FILE));
		// Still true from the -user_management_enabled flag that TestLibrary.app() passed; the
		// second parse does not turn it off.
		assertEquals("true", Settings.get(Directives.USER_MANAGEMENT_ENABLED));
	}

	@Test
	public void usersAndGroupsAreWrittenAndReadBack() throws Exception {
		TestLibrary.app();
		Group group = new Group("Readers");
		group.setHasAccess(true);
		group.setAccessPlaylists(new java.util.ArrayList<String>(Arrays.asList("AAAA000000000005")));
		RennoRenApp.groups.add(group);
		// Saved to disk so that the fresh Groups below can read it back.
		RennoRenApp.groups.save();
		User user = new User();
		user.setUsername("reader");
		user.setFullname("A Reader");
		user.setEmail("reader@example.com");
		user.setGroup("Readers");
		user.setClearPassword("secret");
		RennoRenApp.users.add(user);
		RennoRenApp.users.save();

		// A new Groups and Users load from what was saved, so these checks go through the stored
		// form and not through the objects built above.
		Groups groups = new Groups();
		assertEquals(Arrays.asList("AAAA000000000005"), groups.get("Readers").getAccessPlaylists());
		assertTrue(groups.get(Groups.ANONYMOUS).hasAccess());
		assertTrue(groups.get(Groups.SUPERADMIN).isSuperadmin());
		Users users = new Users();
		// The two-argument get returns the user only for the right password, and case matters.
		assertNotNull(users.get("reader", "secret"));
		assertNull(users.get("reader", "Secret"));
		assertEquals("A Reader", users.get("reader").getFullname());
		// Salted: the same password is stored differently for each user
		User twin = new User();
		twin.setClearPassword("secret");
		assertNotEquals(users.get("reader").getEncryptedPassword(), twin.getEncryptedPassword());
		// A password saved before salting, as an unsalted SHA-1, still checks
		twin.setEncryptedPassword("e53e230f35ee1f058832fec639bce320e95a6ebf");
		assertTrue(twin.checkPassword("secret"));
		assertFalse(twin.checkPassword("Secret"));

		// Deletes the account and group and saves, so later tests and runs find neither on disk.
		RennoRenApp.users.delete("reader");
		RennoRenApp.users.save();
		RennoRenApp.groups.delete("Readers");
		RennoRenApp.groups.save();
	}
}
