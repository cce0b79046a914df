/*
 * Shows the current values of seven settings in a form. On Save it checks the port, stores every
 * value through Settings.set, calls Settings.save once, confirms, and disposes the window. Cancel
 * or the close box disposes the window without storing anything. The constructor fills the fields
 * only after initComponents has created them.
 */
package rennoren;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import rennoren.Settings.Directives;

/**
 * The "Advanced Settings" window: the settings that no other window sets. Nothing is written
 * until Save is pressed, and what is saved takes effect at the next start.
 */
public class SettingsWindow extends JFrame {

	private JButton cancelBtn;
	private JTextField footer;
	private JLabel footerLabel;
	private JCheckBox logConsole;
	private JLabel logConsoleLabel;
	private JTextField logFile;
	private JLabel logFileLabel;
	/**
	 * Offers only the two level names, so setSelectedItem with any other stored value leaves the
	 * selection unchanged.
	 */
	private JComboBox<String> logLevel;
	private JLabel logLevelLabel;
	private JTextField port;
	private JLabel portLabel;
	private JButton saveBtn;
	private JCheckBox startPlaying;
	private JLabel startPlayingLabel;
	private JTextField xmlLocation;
	private JLabel xmlLocationLabel;

	public SettingsWindow() {
		initComponents();
		// Settings.get gives a command-line value where there is one, so the window opens with
		// the values the program runs with.
		port.setText(Settings.get(Directives.PORT));
		// A blank setting is shown blank; the default library path that RennoRenApp falls back to
		// is not filled in.
		xmlLocation.setText(Settings.get(Directives.XML_LOCATION));
		footer.setText(Settings.get(Directives.FOOTER));
		logFile.setText(Settings.get(Directives.LOG_FILE));
		logLevel.setSelectedItem(Settings.get(Directives.LOG_LEVEL));
		// As elsewhere, only the exact string "true" counts as set.
		logConsole.setSelected(Settings.get(Directives.LOG_CONSOLE).equals("true"));
		startPlaying.setSelected(Settings.get(Directives.START_PLAYING).equals("true"));
	}

	private void initComponents() {
		portLabel = new JLabel();
		port = new JTextField();
		xmlLocationLabel = new JLabel();
		xmlLocation = new JTextField();
		footerLabel = new JLabel();
		footer = new JTextField();
		logFileLabel = new JLabel();
		logFile = new JTextField();
		logLevelLabel = new JLabel();
		// INFO is the first item, so it stays selected when the stored level matches neither
		// entry.
		logLevel = new JComboBox<String>(new String[] { "INFO", "DEBUG" });
		logConsoleLabel = new JLabel();
		logConsole = new JCheckBox();
		startPlayingLabel = new JLabel();
		startPlaying = new JCheckBox();
		saveBtn = new JButton();
		cancelBtn = new JButton();
		// Closing disposes only this window and leaves the program running.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Advanced Settings");
		setResizable(false);
		portLabel.setText("Port:");
		xmlLocationLabel.setText("iTunes library XML file:");
		footerLabel.setText("Footer HTML file:");
		logFileLabel.setText("Log file:");
		logLevelLabel.setText("Log level:");
		logConsoleLabel.setText("Log to console:");
		startPlayingLabel.setText("Start playing:");
		// Hides the focus outline on the two checkboxes.
		logConsole.setFocusPainted(false);
		startPlaying.setFocusPainted(false);
		saveBtn.setText("Save");
		saveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SettingsWindow.this.saveBtnActionPerformed(evt);
			}
		});
		cancelBtn.setText("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SettingsWindow.this.cancelBtnActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Labels form one right-aligned column and their fields a left-aligned column beside it.
		// The port field is 80 pixels wide and the three path fields 320 pixels. A gap that can
		// grow up to Short.MAX_VALUE pushes the buttons to the right edge.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.TRAILING)
					.add(portLabel)
					.add(xmlLocationLabel)
					.add(footerLabel)
					.add(logFileLabel)
					.add(logLevelLabel)
					.add(logConsoleLabel)
					.add(startPlayingLabel))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(port, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.add(xmlLocation, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
					.add(footer, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
					.add(logFile, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
					.add(logLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(logConsole)
					.add(startPlaying))
				.addContainerGap())
			.add(GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(saveBtn)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(cancelBtn)
				.addContainerGap()));
		// Gives Save and Cancel the same width, that of the wider one.
		layout.linkSize(new Component[] { cancelBtn, saveBtn }, GroupLayout.HORIZONTAL);
		// Each label shares a baseline with its field, and an 18-pixel gap separates the last row
		// from the buttons.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(portLabel)
					.add(port, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(xmlLocationLabel)
					.add(xmlLocation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(footerLabel)
					.add(footer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(logFileLabel)
					.add(logFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(logLevelLabel)
					.add(logLevel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(logConsoleLabel)
					.add(logConsole))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(startPlayingLabel)
					.add(startPlaying))
				.add(18, 18, 18)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(cancelBtn)
					.add(saveBtn))
				.addContainerGap()));
		// Sizes the frame to the layout's preferred size, which stays fixed because the window is
		// not resizable.
		pack();
	}

	private void cancelBtnActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * The port must be a number above 1024, the rule CommandLineOptions applies to -port. All
	 * errors are shown in one dialog, nothing is saved and the window stays open.
	 */
	private void saveBtnActionPerformed(ActionEvent evt) {
		ArrayList<String> errors = new ArrayList<String>();
		try {
			// "8080" passes, while "1024" or "-5" gives the "above 1024" error. Spaces are not
			// trimmed, so " 8080", "" or "80a" give "must be a number".
			if (Integer.parseInt(port.getText()) <= 1024) {
				errors.add("The port must be above 1024");
			}
		} catch (NumberFormatException ex) {
			errors.add("The port must be a number");
		}
		// Returns before any Settings.set, so nothing changes and the window stays open for
		// correction.
		if (!errors.isEmpty()) {
			showErrorMessage(errors);
			return;
		}
		// The port is stored as typed, having parsed above; the other text fields are stored
		// unchecked, blanks included.
		Settings.set(Directives.PORT, port.getText());
		Settings.set(Directives.XML_LOCATION, xmlLocation.getText());
		Settings.set(Directives.FOOTER, footer.getText());
		Settings.set(Directives.LOG_FILE, logFile.getText());
		Settings.set(Directives.LOG_LEVEL, (String) logLevel.getSelectedItem());
		// Booleans are written as "true" or "false", matching the exact-string test the
		// constructor reads them with.
		Settings.set(Directives.LOG_CONSOLE, logConsole.isSelected() ? "true" : "false");
		Settings.set(Directives.START_PLAYING, startPlaying.isSelected() ? "true" : "false");
		// Persists all the values set above in one call.
		Settings.save();
		// The program reads these settings only as it starts.
		JOptionPane.showMessageDialog(this, "The settings have been saved. They will take effect the next time rennoRen Server starts.", "Settings saved", JOptionPane.INFORMATION_MESSAGE);
		dispose();
	}

	private void showErrorMessage(ArrayList<String> errors) {
		// Puts each message on its own line under a fixed heading.
		JOptionPane.showMessageDialog(this, "Please correct the following errors:\n\n" + StringUtils.join(errors, '\n'), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
