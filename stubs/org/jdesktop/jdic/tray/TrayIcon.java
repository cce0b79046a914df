/*
 * Stand-in for the JDIC tray icon (org.jdesktop.jdic.tray), which no registry serves. It has only
 * the members RennoRenTray calls and hands the work on to java.awt.TrayIcon, opening the Swing
 * popup menu itself since java.awt.TrayIcon takes only an AWT one.
 */
package org.jdesktop.jdic.tray;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class TrayIcon {
	final java.awt.TrayIcon awtTrayIcon;
	private JPopupMenu popup;
	// An undecorated window shown under the menu as its invoker, so that the menu has a window
	// to take the focus and closes when a click lands elsewhere
	private JDialog popupOwner = new JDialog();

	public TrayIcon(Icon icon, final String caption, JPopupMenu popup) {
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = image.createGraphics();
		icon.paintIcon(null, graphics, 0, 0);
		graphics.dispose();
		awtTrayIcon = new java.awt.TrayIcon(image, caption);
		this.popup = popup;
		popupOwner.setUndecorated(true);
		// While the menu is open the caption's tooltip is taken away, else it comes up over the
		// menu; the owner window goes with the menu
		popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				awtTrayIcon.setToolTip(null);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				awtTrayIcon.setToolTip(caption);
				popupOwner.setVisible(false);
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		// The trigger comes with the press on some systems and with the release on others
		awtTrayIcon.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	/**
	 * Opens the menu at the click, which a tray icon reports in screen coordinates, turned to the
	 * left or upwards where it would leave the screen.
	 */
	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		Dimension size = popup.getPreferredSize();
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int x = e.getX();
		int y = e.getY();
		if (x + size.width > screen.x + screen.width) {
			x -= size.width;
		}
		if (y + size.height > screen.y + screen.height) {
			y -= size.height;
		}
		popupOwner.setLocation(x, y);
		popupOwner.setVisible(true);
		popup.show(popupOwner, 0, 0);
	}

	public void setIconAutoSize(boolean autoSize) {
		awtTrayIcon.setImageAutoSize(autoSize);
	}

	/**
	 * Type 0 is an information balloon, the only type RennoRenTray asks for; any other shows the
	 * balloon without an icon.
	 */
	public void displayMessage(String caption, String text, int type) {
		awtTrayIcon.displayMessage(caption, text, type == 0 ? java.awt.TrayIcon.MessageType.INFO : java.awt.TrayIcon.MessageType.NONE);
	}
}
