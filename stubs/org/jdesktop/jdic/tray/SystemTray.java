/*
 * Stand-in for the JDIC desktop tray (org.jdesktop.jdic.tray), which no registry serves. It has
 * only the members RennoRenTray calls and hands the work on to java.awt.SystemTray.
 */
package org.jdesktop.jdic.tray;

import java.awt.AWTException;

public class SystemTray {
	private static final SystemTray defaultSystemTray = new SystemTray();

	public static SystemTray getDefaultSystemTray() {
		return defaultSystemTray;
	}

	/**
	 * Callers first check java.awt.SystemTray.isSupported(); a tray that goes missing after that
	 * ends here in a RuntimeException.
	 */
	public void addTrayIcon(TrayIcon trayIcon) {
		try {
			java.awt.SystemTray.getSystemTray().add(trayIcon.awtTrayIcon);
		} catch (AWTException ex) {
			throw new RuntimeException(ex);
		}
	}
}
