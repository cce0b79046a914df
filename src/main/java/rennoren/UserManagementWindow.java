/*
 * Lets the operator switch user management on or off and set the main administrator's username and
 * password. The constructor builds the form, ticks the checkbox from the USER_MANAGEMENT_ENABLED
 * setting and, when it is on, fills in the stored superadmin's username. Ticking or unticking the
 * box enables or greys out the credential fields. Save either turns the feature off and removes
 * the superadmin, or checks the fields, turns it on and stores them. In both Save paths the
 * settings file is written first, and the user store is touched only after that write succeeds, so
 * Settings and RennoRenApp.users must already be loaded before the window is built.
 */
package rennoren;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import rennoren.user.User;

public class UserManagementWindow extends JFrame {

    private JButton cancelBtn;
    private JPanel credentialsPanel;
    private JTextArea jTextArea1;
    private JPasswordField password1;
    private JLabel password1Label;
    private JPasswordField password2;
    private JLabel password2Label;
    private JButton saveBtn;
    private JCheckBox userMgmtEnabled;
    private JTextField username;
    private JLabel usernameLabel;

    public UserManagementWindow() {
        initComponents();
        // Only the exact string "true" counts as on; any other stored value, such as "TRUE" or
        // "yes", leaves the box unticked.
        boolean enabled = Settings.get(Settings.Directives.USER_MANAGEMENT_ENABLED).equals("true");
        userMgmtEnabled.setSelected(enabled);
        if (enabled) {
            // The setting can be on while no superadmin is stored, in which case the username
            // field simply starts blank.
            User superadmin = RennoRenApp.users.getSuperadmin();
            username.setText((superadmin != null) ? superadmin.getUsername() : "");
        }
        // Called directly because setSelected above does not fire the checkbox's ActionListener,
        // so the field states would otherwise not follow the loaded setting.
        resetCredentialsStatus();
    }

    /**
     * Creates every widget before any listener or layout refers to it, then lays out the
     * credentials panel and the content pane with GroupLayout and sizes the window with pack.
     */
    private void initComponents() {
        userMgmtEnabled = new JCheckBox();
        credentialsPanel = new JPanel();
        usernameLabel = new JLabel();
        username = new JTextField();
        password1Label = new JLabel();
        password1 = new JPasswordField();
        password2Label = new JLabel();
        password2 = new JPasswordField();
        saveBtn = new JButton();
        cancelBtn = new JButton();
        jTextArea1 = new JTextArea();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("User Management");
        setResizable(false);
        userMgmtEnabled.setFocusPainted(false);
        userMgmtEnabled.setHorizontalAlignment(SwingConstants.TRAILING);
        userMgmtEnabled.setHorizontalTextPosition(SwingConstants.LEFT);
        userMgmtEnabled.setLabel("Enable User Management:");
        userMgmtEnabled.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                UserManagementWindow.this.userMgmtEnabledActionPerformed(evt);
            }
        });
        credentialsPanel.setBorder(BorderFactory.createTitledBorder("Main Administrator Credentials"));
        usernameLabel.setText("Username:");
        password1Label.setText("Password:");
        password2Label.setText("Repeat Password:");
        GroupLayout credentialsPanelLayout = new GroupLayout(credentialsPanel);
        credentialsPanel.setLayout(credentialsPanelLayout);
        // Two columns: labels aligned right in the first, fields in the second, with the username
        // field preferring 154 pixels and a right-hand gap of at least 135 that can grow.
        credentialsPanelLayout.setHorizontalGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(credentialsPanelLayout.createSequentialGroup().addContainerGap().add(credentialsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, usernameLabel).add(GroupLayout.TRAILING, password1Label).add(GroupLayout.TRAILING, password2Label)).addPreferredGap(LayoutStyle.RELATED).add(credentialsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(password1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(password2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(username, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE)).addContainerGap(135, Short.MAX_VALUE)));
        // Gives the three fields one shared width so the column lines up.
        credentialsPanelLayout.linkSize(new Component[] { password1, password2, username }, GroupLayout.HORIZONTAL);
        credentialsPanelLayout.setVerticalGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(credentialsPanelLayout.createSequentialGroup().addContainerGap().add(credentialsPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(usernameLabel).add(username, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(credentialsPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(password1Label).add(password1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(credentialsPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(password2Label).add(password2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        saveBtn.setText("Save");
        saveBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                UserManagementWindow.this.saveBtnActionPerformed(evt);
            }
        });
        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                UserManagementWindow.this.cancelBtnActionPerformed(evt);
            }
        });
        // The text area is styled to read as a static label: disabled and not focusable so it
        // takes no input, no highlighter so nothing can be selected, and its disabled text colour
        // set to the normal label colour so it isn't greyed out.
        jTextArea1.setBackground(new Color(214, 217, 223));
        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new Font("DejaVu Sans", Font.PLAIN, 11));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText("By default, access is granted to anyone. By enabling User Management, a new \"Log in\" link will appear in the web page, that you can use to identify yourself with the credentials set below, and gain access to the Users Management section.\nIn that section you can create other user accounts and assign them to groups, giving them the access level you choose.");
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(null);
        jTextArea1.setDisabledTextColor(UIManager.getDefaults().getColor("Label.foreground"));
        jTextArea1.setEnabled(false);
        jTextArea1.setFocusable(false);
        jTextArea1.setHighlighter(null);
        jTextArea1.setOpaque(false);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The help text is fixed at 426 pixels wide, which with word wrapping decides where its
        // lines break and so how tall it lays out.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(saveBtn).addPreferredGap(LayoutStyle.UNRELATED).add(cancelBtn).addContainerGap()).add(layout.createParallelGroup(GroupLayout.LEADING).add(credentialsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(userMgmtEnabled).add(jTextArea1, GroupLayout.PREFERRED_SIZE, 426, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))));
        layout.linkSize(new Component[] { cancelBtn, saveBtn }, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jTextArea1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(userMgmtEnabled).add(18, 18, 18).add(credentialsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 12, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE).add(cancelBtn).add(saveBtn)).addContainerGap()));
        // Sizes the window to its preferred layout once; it cannot be resized afterwards.
        pack();
    }

    private void cancelBtnActionPerformed(ActionEvent evt) {
        // Closes without saving; no setting or user has been changed at this point.
        dispose();
    }

    private void userMgmtEnabledActionPerformed(ActionEvent evt) {
        resetCredentialsStatus();
    }

    /**
     * Reads the checkbox at click time, not the value loaded in the constructor, so the choice
     * made in this window decides which path runs.
     */
    private void saveBtnActionPerformed(ActionEvent evt) {
        boolean enabled = userMgmtEnabled.isSelected();
        if (!enabled) {
            // Settings.set changes the value before Settings.save writes it; when the write fails
            // the method returns before removing the superadmin and the window stays open.
            Settings.set(Settings.Directives.USER_MANAGEMENT_ENABLED, "false");
            if (!saveSettings()) {
                return;
            }
            // Reached only after a successful settings write, so a failed write leaves the stored
            // superadmin untouched.
            RennoRenApp.users.removeSuperadmin();
            RennoRenApp.users.save();
            dispose();
            return;
        }
        // Checks are gathered rather than stopping at the first, so one dialog lists every
        // problem; a blank username with mismatched passwords gives two lines.
        ArrayList<String> errors = new ArrayList<String>();
        if (StringUtils.isBlank(username.getText())) {
            errors.add("Username can't be blank");
        }
        // isBlank also rejects whitespace-only input, so a password of three spaces counts as
        // blank.
        if (StringUtils.isBlank(new String(password1.getPassword()))) {
            errors.add("The password can't be blank");
        }
        // getPassword returns char arrays, compared element by element; "abc" against "abd" fails
        // here even though both pass the blank check.
        if (!Arrays.equals(password1.getPassword(), password2.getPassword())) {
            errors.add("Passwords do not match");
        }
        if (!errors.isEmpty()) {
            showErrorMessage(errors);
            return;
        }
        // The setting is written before the credentials are stored, and a failed write returns
        // before setSuperadmin, leaving the old superadmin in place.
        Settings.set(Settings.Directives.USER_MANAGEMENT_ENABLED, "true");
        if (!saveSettings()) {
            return;
        }
        // The username is passed as typed, surrounding spaces included, since only blankness was
        // checked.
        RennoRenApp.users.setSuperadmin(username.getText(), new String(password1.getPassword()));
        RennoRenApp.users.save();
        dispose();
    }

    /**
     * Saves the settings; where config.ini can't be written, says so and the window stays open.
     */
    private boolean saveSettings() {
        if (Settings.save()) {
            return true;
        }
        JOptionPane.showMessageDialog(this, "The settings couldn't be saved to " + RennoRenApp.PULP_PATH + "/config.ini", "Error", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Puts each message on its own line under a fixed heading; two errors give the heading, a
     * blank line and two message lines.
     */
    private void showErrorMessage(ArrayList<String> errors) {
        JOptionPane.showMessageDialog(this, "Please correct the following errors:\n\n" + StringUtils.join(errors, '\n'), "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Only the enabled state changes; text typed in the fields stays, so unticking and re-ticking
     * keeps it, and a save with the box unticked ignores it.
     */
    private void resetCredentialsStatus() {
        boolean enabled = userMgmtEnabled.isSelected();
        credentialsPanel.setEnabled(enabled);
        username.setEnabled(enabled);
        usernameLabel.setEnabled(enabled);
        password1.setEnabled(enabled);
        password1Label.setEnabled(enabled);
        password2.setEnabled(enabled);
        password2Label.setEnabled(enabled);
    }

    public static void main(String args[]) {
        // The window reads the settings and the users, so the start steps that make them run
        // first, in RennoRenApp's order.
        RennoRenApp app = new RennoRenApp();
        app.checkPulpPathExists();
        app.initializeSettings();
        app.initializeGroupsAndUsers();
        // Swing components are created and shown on the event dispatch thread, after the start-up
        // steps above have finished on the main thread.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new UserManagementWindow().setVisible(true);
            }
        });
    }
}
