/*
 * Drives the desktop windows on the event thread and checks what they write to config.ini. Each
 * window's private fields are reached by reflection through field, and onEdt runs a task on the
 * event thread and hands back its result or failure. A click that opens a modal message dialog
 * goes through dialogAfter. It posts the click with invokeLater, polls for the dialog, records its
 * message and disposes it so the click can finish. config reads config.ini afresh each time, so
 * the checks see what reached the disk.
 */
package rennoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Assume;
import org.junit.Test;

import com.Ostermiller.util.UberProperties;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;

import rennoren.Settings.Directives;
import rennoren.user.User;

/**
 * The desktop windows, driven through their own buttons on the event thread.
 */
public class WindowsTest {

	@Test
	public void settingsWindowSavesWhatWasTypedAndRefusesALowPort() throws Exception {
		TestLibrary.app();
		// Reads Settings' private static store by reflection so every directive can be put back in
		// the finally block, whatever the window saved.
		Field storeField = Settings.class.getDeclaredField("settings");
		storeField.setAccessible(true);
		UberProperties store = (UberProperties) storeField.get(null);
		Map<Directives, String> before = new HashMap<Directives, String>();
		for (Directives directive : Directives.values()) {
			before.put(directive, store.getProperty(directive.getIdentifier()));
		}
		try {
			// The window is built and shown on the event thread; onEdt returns it once that has
			// run.
			final SettingsWindow window = onEdt(() -> {
				SettingsWindow w = new SettingsWindow();
				w.setVisible(true);
				return w;
			});
			// It opens with the values the program runs with
			assertEquals(Settings.get(Directives.PORT), this.<JTextField>field(window, "port").getText());
			onEdt(() -> {
				this.<JTextField>field(window, "port").setText("80");
				return null;
			});
			// Port 80 is expected to be refused with a message asking for a port above 1024, with
			// the window left open and config.ini keeping its old port.
			assertTrue(clickForDialog(field(window, "saveBtn")).contains("above 1024"));
			assertTrue(window.isDisplayable());
			assertFalse("80".equals(config("port")));

			onEdt(() -> {
				this.<JTextField>field(window, "port").setText("15999");
				this.<JTextField>field(window, "xmlLocation").setText("/music/lib.xml");
				this.<JTextField>field(window, "footer").setText("/music/footer.html");
				this.<JTextField>field(window, "logFile").setText("/music/rennoren.log");
				this.<JComboBox<String>>field(window, "logLevel").setSelectedItem("DEBUG");
				this.<JCheckBox>field(window, "logConsole").setSelected(true);
				this.<JCheckBox>field(window, "startPlaying").setSelected(true);
				return null;
			});
			// A valid save is expected to close the window and write each field under the key
			// checked below, with the ticked boxes written as "true".
			assertTrue(clickForDialog(field(window, "saveBtn")).contains("next time"));
			assertFalse(window.isDisplayable());
			assertEquals("15999", config("port"));
			assertEquals("/music/lib.xml", config("xml_location"));
			assertEquals("/music/footer.html", config("footer"));
			assertEquals("/music/rennoren.log", config("log_file"));
			assertEquals("DEBUG", config("log_level"));
			assertEquals("true", config("log_console"));
			assertEquals("true", config("start_playing"));
		} finally {
			// Puts back each value read before the test and saves, so config.ini and the shared
			// Settings end as they began.
			for (Directives directive : Directives.values()) {
				Settings.set(directive, before.get(directive));
			}
			Settings.save();
		}
	}

	@Test
	public void userManagementWindowSetsAndRemovesTheSuperadmin() throws Exception {
		TestLibrary.app();
		final UserManagementWindow window = openUserManagement(true);
		onEdt(() -> {
			this.<JTextField>field(window, "username").setText("windowsadmin");
			this.<JTextField>field(window, "password1").setText("s3cret");
			this.<JTextField>field(window, "password2").setText("other");
			return null;
		});
		// Passwords that differ bring up a dialog, and no user is made.
		assertTrue(clickForDialog(field(window, "saveBtn")).contains("Passwords do not match"));
		assertNull(RennoRenApp.users.get("windowsadmin"));
		onEdt(() -> {
			this.<JTextField>field(window, "password2").setText("s3cret");
			// Clicked inside onEdt rather than through clickForDialog: a modal dialog here would
			// block invokeAndWait, so the test expects a good save to open none.
			this.<AbstractButton>field(window, "saveBtn").doClick();
			return null;
		});
		assertFalse(window.isDisplayable());
		assertEquals("true", config("user_management_enabled"));
		User superadmin = RennoRenApp.users.get("windowsadmin", "s3cret");
		assertNotNull(superadmin);
		assertTrue(superadmin.getGroup().isSuperadmin());

		// Reopened with the box cleared and saved, which is expected to turn user management off
		// in config.ini and remove the superadmin.
		final UserManagementWindow again = openUserManagement(false);
		onEdt(() -> {
			this.<AbstractButton>field(again, "saveBtn").doClick();
			return null;
		});
		assertEquals("false", config("user_management_enabled"));
		assertNull(RennoRenApp.users.getSuperadmin());
	}

	@Test
	public void connectionInstructionsCheckboxSavesShowInstructionsDialog() throws Exception {
		TestLibrary.app();
		final ConnectionInstructions window = onEdt(() -> new ConnectionInstructions(true));
		// Each click flips the box, so the saved value goes to "false" and then to "true". OK only
		// hides the window, which lets the same window be shown again on the next round.
		for (String expected : new String[] { "false", "true" }) {
			onEdt(() -> {
				window.setVisible(true);
				this.<AbstractButton>field(window, "checkbox").doClick();
				this.<AbstractButton>field(window, "OKButton").doClick();
				return null;
			});
			assertEquals(expected, config("show_instructions_dialog"));
			assertFalse(window.isVisible());
		}
		// Disposed here because the loop only hides it.
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	@Test
	public void connectionInstructionsLinkSaysWhenNoBrowserOpens() throws Exception {
		// If a BrowserLauncher can be built, a browser could open, so Assume skips the test; it
		// runs only where building one fails.
		try {
			new BrowserLauncher();
			Assume.assumeTrue("a browser would open", false);
		} catch (BrowserLaunchingInitializingException ex) {
			// As on a machine with neither Chromium nor Firefox
		}
		TestLibrary.app();
		final ConnectionInstructions window = onEdt(() -> new ConnectionInstructions(true));
		final JEditorPane pane = field(window, "editorPane");
		final URL link = new URL("http://localhost:15000");
		// Fires the link as if it were clicked; the test expects a dialog whose message ends with
		// the link's address.
		String message = dialogAfter(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link)));
		assertTrue(message, message.endsWith("http://localhost:15000"));
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	@Test
	public void trayBuildsItsMenu() throws Exception {
		RennoRenTray tray = new RennoRenTray();
		tray.show(TestLibrary.app());
		// Built on the event thread, before the icon goes to the tray (there is no tray host here)
		onEdt(() -> null);
		JPopupMenu menu = field(tray, "menu");
		// getComponentCount counts every child of the menu, items and separators alike.
		assertEquals(8, menu.getComponentCount());
	}

	@Test
	public void logWindowShowsALoggedLine() throws Exception {
		TestLibrary.app();
		final LogWindow window = onEdt(() -> {
			LogWindow w = new LogWindow();
			w.setVisible(true);
			return w;
		});
		Logger.info("A line for the log window");
		// The appender hands the line to the event thread
		String text = onEdt(() -> this.<JTextPane>field(window, "jTextPane1").getText());
		assertTrue(text, text.contains("A line for the log window"));
		onEdt(() -> {
			window.dispose();
			return null;
		});
	}

	/**
	 * Opens the window with the user management box set as asked, through the box itself.
	 */
	private UserManagementWindow openUserManagement(final boolean enabled) throws Exception {
		// The box is read after the window opens and clicked only when it differs, so the change
		// goes through the window's own handler.
		return onEdt(() -> {
			UserManagementWindow w = new UserManagementWindow();
			w.setVisible(true);
			if (this.<JCheckBox>field(w, "userMgmtEnabled").isSelected() != enabled) {
				this.<JCheckBox>field(w, "userMgmtEnabled").doClick();
			}
			return w;
		});
	}

	/**
	 * Clicks the button, and returns the message of the dialog that the click opens.
	 */
	private static String clickForDialog(final AbstractButton button) throws Exception {
		return dialogAfter(() -> button.doClick());
	}

	/**
	 * Runs the action on the event thread, where it opens a modal message dialog, and returns the
	 * dialog's message once the dialog has been closed.
	 */
	private static String dialogAfter(Runnable action) throws Exception {
		// invokeLater rather than invokeAndWait, because the action sits inside the modal dialog
		// on the event thread and waiting for it would never return.
		SwingUtilities.invokeLater(action);
		// Polls up to 200 times at 50 ms, about ten seconds, before failing.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// Only a showing JDialog that holds a JOptionPane counts, so the window under test
				// and hidden dialogs are passed over.
				JOptionPane pane = window instanceof JDialog && window.isShowing() ? find(window, JOptionPane.class) : null;
				if (pane != null) {
					// The pane's message is an Object, hence String.valueOf.
					String message = String.valueOf(pane.getMessage());
					// Disposing the dialog on the event thread ends its modal loop, so the blocked
					// action can go on.
					SwingUtilities.invokeAndWait(() -> window.dispose());
					// Lets the click finish after the dialog
					onEdt(() -> null);
					return message;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog opened");
	}

	/**
	 * Searches depth first through nested containers and returns the first component of the type,
	 * or null when there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			T found = component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, not its superclasses;
		// setAccessible opens private fields. The cast is unchecked, so a wrong type only fails
		// where the value is used.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private static <T> T onEdt(Callable<T> callable) throws Exception {
		// A FutureTask carries the Callable's result or exception back to the test thread, and get
		// rethrows a failure wrapped in an ExecutionException.
		FutureTask<T> task = new FutureTask<T>(callable);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/**
	 * A value as written in config.ini.
	 */
	private static String config(String key) throws Exception {
		// Loaded from the file on each call, so it shows what was written to disk and not the
		// in-memory Settings.
		UberProperties properties = new UberProperties();
		try (InputStream in = new FileInputStream(RennoRenApp.PULP_PATH + "/config.ini")) {
			properties.load(in);
		}
		return properties.getProperty(key);
	}
}
