/*
 * Shows a window that tells the user which local and outside addresses reach the server, with
 * links that open in the system browser. The window text is built as HTML from the configured port
 * and the connection state held in RennoRenApp. The constructor creates the components, sets the
 * checkbox from the SHOW_INSTRUCTIONS_DIALOG setting, then fills in the text. The OK button writes
 * the checkbox back to that setting and hides the window; checked means the setting should be
 * "false".
 */
package rennoren;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import rennoren.Settings.Directives;

public class ConnectionInstructions extends javax.swing.JFrame {

	/**
	 * Creates new form ConnectionInstructions
	 */
	public ConnectionInstructions(boolean trayAvailable) {
		// This must run first, because the lines below use checkbox and editorPane, which it
		// creates.
		initComponents();

		// The checkbox means "don't show", so it is the inverse of the setting
		checkbox.setSelected(!Settings.get(Directives.SHOW_INSTRUCTIONS_DIALOG).equals("true"));

		String port = Settings.get(Directives.PORT);
		String startMessage = "<div style=\"margin:5px\">To use from within this computer, point your web browser to <a href=\"http://localhost:"
				+ port + "\">http://localhost:" + port + "</a><br>\n<br>\n";
		// When the port is reachable from outside, the public address is given as a link;
		// otherwise the same address follows firewall and port-forwarding steps.
		if (RennoRenApp.connectionState.open) {
			startMessage += "To use from outside your network, go to: <a href=\""
					+ "http://" + RennoRenApp.connectionState.ip + ":" + port
					+ "\">" + "http://" + RennoRenApp.connectionState.ip + ":"
					+ port + "</a>";
		} else {
			startMessage += "WARNING: Connections can't be established from outside your network.<br>\n"
					+ "You need to open port "
					+ port
					+ " in your firewall, and set up your router to forward port "
					+ port
					+ " to this computer.<br>\n"
					+ "You can find more information on how to do this at "
					+ "<a href=\"http://www.portforward.com/routers.htm\">this website</a>.<br>\n<br>\n"
					+ "Once you have set this up, you'll be able to connect using this address: "
					+ "<a href=\"http://"
					+ RennoRenApp.connectionState.ip
					+ ":"
					+ port
					+ "\">"
					+ "http://"
					+ RennoRenApp.connectionState.ip
					+ ":" + port + "</a>";
		}
		// The tray hint is added only when the caller reports that a system tray is available.
		if (trayAvailable)
			startMessage += "<br>\n<br>\n"
					+ "Click on the tray icon for more options";
		startMessage += "</div>";

		// The content type was set to text/html in initComponents, so the markup is rendered
		// rather than shown as text.
		editorPane.setText(startMessage);

		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks count; hover enter and exit events also reach this listener and are
				// ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					BrowserLauncher launcher = null;
					try {
						launcher = new BrowserLauncher();
						launcher.openURLinBrowser(e.getURL().toString());
					} catch (BrowserLaunchingInitializingException | UnsupportedOperatingSystemException ex) {
						// If no browser can be launched, the URL is shown in a dialog so the user
						// can open it by hand.
						JOptionPane.showMessageDialog(ConnectionInstructions.this, "The browser couldn't be opened automatically. "
								+ "Please open it yourself and go to this URL:\n\n" + e.getURL(),
								"Could not open browser", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	@Override
	public void setVisible(boolean visible) {
		// Passing null centers the window on the screen each time it is shown.
		setLocationRelativeTo(null);
		super.setVisible(visible);
	}

	private void initComponents() {

		editorPane = new JEditorPane();
		checkbox = new JCheckBox();
		OKButton = new JButton();

		setTitle("rennoRen Server Connection Instructions");
		setAlwaysOnTop(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("resources/icon_small.png")));
		setResizable(false);

		editorPane.setContentType("text/html");
		editorPane.setEditable(false);
		editorPane.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
		editorPane.setMargin(new Insets(0, 0, 0, 0));

		checkbox.setText("Don't show this again at startup");

		OKButton.setText("OK");
		OKButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(
					java.awt.event.ActionEvent evt) {
				OKButtonActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, the checkbox and editor pane start after the container gap, and the OK
		// button sits after a fixed 364-pixel gap with a fixed width of 72; the editor pane may
		// grow from 782.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				layout.createSequentialGroup().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(
								layout.createSequentialGroup().addContainerGap()
										.add(checkbox)).add(
								layout.createSequentialGroup().add(364, 364,
										364).add(OKButton, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)).add(
								layout.createSequentialGroup().addContainerGap()
										.add(editorPane, GroupLayout.DEFAULT_SIZE, 782,
												Short.MAX_VALUE))).addContainerGap()));
		// Vertically, the editor pane has a fixed 187-pixel height, followed by the checkbox, a
		// stretchable gap of at least 9, and the OK button.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(
						layout.createSequentialGroup().addContainerGap().add(
								editorPane, GroupLayout.PREFERRED_SIZE, 187, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.RELATED).add(checkbox)
								.addPreferredGap(LayoutStyle.RELATED, 9,
										Short.MAX_VALUE).add(OKButton)
								.addContainerGap()));
		// Pack sizes the frame to these preferred sizes, and setResizable(false) keeps it at that
		// size.
		pack();
	}

	private void OKButtonActionPerformed(java.awt.event.ActionEvent evt) {

		String showInstructionsDialog = Settings.get(Directives.SHOW_INSTRUCTIONS_DIALOG);
		// The setting is written and saved only when it disagrees with the checkbox: a setting of
		// "true" with the box checked becomes "false". When the two already agree, nothing is
		// saved.
		if ((checkbox.isSelected() && showInstructionsDialog
				.equals("true"))
				|| (!checkbox.isSelected() && !showInstructionsDialog
						.equals("true"))) {
			Settings.set(Directives.SHOW_INSTRUCTIONS_DIALOG,
					checkbox.isSelected() ? "false" : "true");
			Settings.save();
		}
		// Hiding rather than disposing lets the same frame be shown again.
		setVisible(false);
	}

	private javax.swing.JButton OKButton;
	private javax.swing.JCheckBox checkbox;
	private javax.swing.JEditorPane editorPane;
}
