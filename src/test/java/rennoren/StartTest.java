package rennoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import rennoren.Settings.Directives;
import rennoren.db.MusicDatabase;
import rennoren.user.Group;
import rennoren.user.Groups;
import rennoren.user.User;
import rennoren.user.Users;

public class StartTest {

	@Test
	public void loadsTheLibraryKeepingSongsAndPlaylistsThatCount() throws Exception {
		MusicDatabase db = TestLibrary.app().getMusicDatabase();
		// mp3 and m4a tracks are kept, the m4v is not
		assertEquals(4, db.getNumSongs());
		assertNull(db.getSong("105"));
		assertEquals("Beta Song.m4a", db.getSong("102").getFile().getName());
		assertEquals(Integer.valueOf(2), db.getSong("101").trackNumber);
		assertEquals("80", db.getSong("101").rating);
		// master, Music, Genius and Party Shuffle are left out of the playlists
		assertEquals(new HashSet<String>(Arrays.asList("AAAA000000000005", "AAAA000000000006")), db.getPlaylists().keySet());
		assertEquals("AAAA000000000001", db.getMasterPlaylistID());
		assertEquals("AAAA000000000003", db.getITunesDjPlaylistPersistentId());
		assertEquals(new HashSet<RennoRenSong>(Arrays.asList(db.getSong("101"), db.getSong("103"))),
				new HashSet<RennoRenSong>(db.getPlaylistSongs().get("AAAA000000000005")));
	}

	@Test
	public void commandLineOptionsReachSettings() throws Exception {
		TestLibrary.app();
		String port = Settings.get(Directives.PORT);
		new RennoRenApp().parseArgs(new String[] { "-port", "1024", "-log_file", "target/options.log" });
		assertEquals(port, Settings.get(Directives.PORT));
		assertEquals("target/options.log", Settings.get(Directives.LOG_FILE));
		assertEquals("true", Settings.get(Directives.USER_MANAGEMENT_ENABLED));
	}

	@Test
	public void usersAndGroupsAreWrittenAndReadBack() throws Exception {
		TestLibrary.app();
		Group group = new Group("Readers");
		group.setHasAccess(true);
		group.setAccessPlaylists(new java.util.ArrayList<String>(Arrays.asList("AAAA000000000005")));
		RennoRenApp.groups.add(group);
		RennoRenApp.groups.save();
		User user = new User();
		user.setUsername("reader");
		user.setFullname("A Reader");
		user.setEmail("reader@example.com");
		user.setGroup("Readers");
		user.setClearPassword("secret");
		RennoRenApp.users.add(user);
		RennoRenApp.users.save();

		Groups groups = new Groups();
		assertEquals(Arrays.asList("AAAA000000000005"), groups.get("Readers").getAccessPlaylists());
		assertTrue(groups.get(Groups.ANONYMOUS).hasAccess());
		assertTrue(groups.get(Groups.SUPERADMIN).isSuperadmin());
		Users users = new Users();
		assertNotNull(users.get("reader", "secret"));
		assertNull(users.get("reader", "Secret"));
		assertEquals("A Reader", users.get("reader").getFullname());
		assertEquals(40, users.get("reader").getEncryptedPassword().length());

		RennoRenApp.users.delete("reader");
		RennoRenApp.users.save();
		RennoRenApp.groups.delete("Readers");
		RennoRenApp.groups.save();
	}
}
