/*
 * Puts a system-tray icon with a right-click popup menu on screen for the running server, using
 * the JDIC tray library. The show method records the app and hands all building to the Swing event
 * thread. There it adds menu items for local testing, connection instructions, user management,
 * settings, the log, help, about and quit, then registers the icon. Browser items fall back to an
 * error dialog that shows the URL, window items build and centre a new window, and log and quit
 * are passed on to the app.
 */
package rennoren;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class RennoRenTray {
	private RennoRenApp app;
	private JPopupMenu menu;
	private JDialog aboutBox;
	/**
	 * The default tray is fetched when this object is constructed, before show is ever called.
	 */
	private SystemTray tray = SystemTray.getDefaultSystemTray();
		
	public void show(final RennoRenApp app){
		this.app = app;
		
		// Everything runs later on the event thread, so the tray icon may not exist yet when show
		// returns.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				// The feature number of the running Java, e.g. 17 for "17.0.8", so the property is
				// set on Java 5 and later, which is every Java this program runs on.
				if(Runtime.version().feature() >= 5){
					// Stops Swing from moving popups to fit on screen; it is set before the menu
					// below is created.
					System.setProperty("javax.swing.adjustPopupLocationToFit", "false");
				}
				RennoRenTray.this.menu = new JPopupMenu();
				
				JMenuItem localTestingMenuItem = new JMenuItem("Test locally");
				final String port = Settings.get(Settings.Directives.PORT);
				ActionListener localTestingMenuItemListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						try {
							BrowserLauncher launcher = new BrowserLauncher();
							launcher.openURLinBrowser("http://localhost:" + port);
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(null, "The browser couldn't be opened automatically. Please open it yourself and " +
									"go to this URL to ask for help:\n\nhttp://localhost:" + port, 
									"Could not open browser", JOptionPane.ERROR_MESSAGE);
						}						
					}					
				};
				localTestingMenuItem.addActionListener(localTestingMenuItemListener);
				RennoRenTray.this.menu.add(localTestingMenuItem);
				
				JMenuItem connectionInstructionsItem = new JMenuItem("Connection Instructions");
				ActionListener connectionInstructionsItemListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// This uses a static window owned by RennoRenApp, so repeated clicks
						// reshow one shared instance instead of creating new ones.
						RennoRenApp.connectionInstructions.setVisible(true);
					}					
				};
				connectionInstructionsItem.addActionListener(connectionInstructionsItemListener);
				RennoRenTray.this.menu.add(connectionInstructionsItem);
				
				JMenuItem userManagementItem = new JMenuItem("User Management");
				ActionListener userManagementItemListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {						
						// Unlike the connection instructions item, each click opens a fresh
						// window.
						RennoRenTray.this.showUserManagement();
					}					
				};
				userManagementItem.addActionListener(userManagementItemListener);
				RennoRenTray.this.menu.add(userManagementItem);
				
				JMenuItem settingsMenuItem = new JMenuItem("Advanced Settings");
				ActionListener settingsMenuItemListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {						
						RennoRenTray.this.showSettingsWindow();
					}					
				};
				settingsMenuItem.addActionListener(settingsMenuItemListener);
				RennoRenTray.this.menu.add(settingsMenuItem);
				
				JMenuItem viewLogItem = new JMenuItem("View Log");
				ActionListener viewLogListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// Showing the log and quitting are passed on to the app given to show.
						app.showLogWindow();
					}					
				};
				viewLogItem.addActionListener(viewLogListener);
				RennoRenTray.this.menu.add(viewLogItem);
				
				
				JMenuItem helpMenuItem = new JMenuItem("Ask a question");
				ActionListener helpMenuItemListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						try {
							BrowserLauncher launcher = new BrowserLauncher();
							launcher.openURLinBrowser("http://www.rennoren.example/community/index.php?action=post;board=1.0");
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(null, "The browser couldn't be opened automatically. Please open it yourself and " +
									"go to this URL to ask for help:\n\nhttp://www.rennoren.example/community/index.php?action=post;board=1.0", 
									"Could not open browser", JOptionPane.ERROR_MESSAGE); 
						}
					}					
				};
				helpMenuItem.addActionListener(helpMenuItemListener);
				RennoRenTray.this.menu.add(helpMenuItem);
				
				JMenuItem aboutMenuItem = new JMenuItem("About");
				ActionListener aboutListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						RennoRenTray.this.showAboutBox();
					}					
				};
				aboutMenuItem.addActionListener(aboutListener);
				RennoRenTray.this.menu.add(aboutMenuItem);
				
				JMenuItem quitMenuItem = new JMenuItem("Quit");
				ActionListener quitListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						app.shutdown();
					}					
				};
				quitMenuItem.addActionListener(quitListener);
				RennoRenTray.this.menu.add(quitMenuItem);
				
				// Here this is the anonymous Runnable, whose class is in package rennoren, so the
				// relative path is looked up under that package.
				ImageIcon image = new ImageIcon(this.getClass().getResource("resources/icon_small.png"));
				TrayIcon trayIcon = new TrayIcon(image, "rennoRen Server", RennoRenTray.this.menu);
				// Scales the image to fit the tray slot.
				trayIcon.setIconAutoSize(true);
				RennoRenTray.this.tray.addTrayIcon(trayIcon);
				
				// The string comparison is exact and case-sensitive, so only the value "true"
				// shows the startup balloon.
				if(Settings.get(Settings.Directives.SHOW_INSTRUCTIONS_DIALOG).equals("true")){
					trayIcon.displayMessage("rennoRen Server has started", "Right-click on the icon for more options", 0);
				}			
			}
		});
	}
	
	/**
	 * Each call builds a new window centred on the screen, so repeated clicks can leave several
	 * open at once.
	 */
	private void showUserManagement(){
		UserManagementWindow userManagement = new UserManagementWindow();
		userManagement.setLocationRelativeTo(null);
		userManagement.setVisible(true);
	}
	
	private void showAboutBox(){
		// The null argument means the about box has no owner window.
		RennoRenAboutBox aboutBox = new RennoRenAboutBox(null);
		aboutBox.setLocationRelativeTo(null);
		aboutBox.setVisible(true);
	}
	
	private void showSettingsWindow(){
		SettingsWindow settingsWindow = new SettingsWindow();
		settingsWindow.setLocationRelativeTo(null);
		settingsWindow.setVisible(true);
	}
}
