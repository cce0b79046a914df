/*
 * Builds a small fixed-size dialog that shows the program name in bold beside its icon, with a
 * Close button below. The constructor lays it out, and both Close and the window's close box
 * dispose the dialog.
 */
package rennoren;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The "About" box: the program's name and icon.
 */
public class RennoRenAboutBox extends JDialog {

	private JButton closeBtn;
	private JLabel nameLabel;

	/**
	 * A null parent gives an unowned dialog.
	 */
	public RennoRenAboutBox(Frame parent) {
		super(parent);
		initComponents();
		// Enter closes the box.
		getRootPane().setDefaultButton(closeBtn);
	}

	private void initComponents() {
		nameLabel = new JLabel();
		closeBtn = new JButton();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("About rennoRen Server");
		// The path resolves against this class's package on the classpath, and the same image
		// serves as both the window icon and the label icon.
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/icon_small.png")));
		setResizable(false);
		nameLabel.setIcon(new ImageIcon(getClass().getResource("resources/icon_small.png")));
		nameLabel.setText("rennoRen Server");
		// Keeps the current font family and changes only the style and size, to bold 18 points.
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 18));
		closeBtn.setText("Close");
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally, the label has 36-pixel margins on both sides and the button is centred
		// beneath it.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.CENTER)
			.add(layout.createSequentialGroup()
				.add(36, 36, 36)
				.add(nameLabel)
				.add(36, 36, 36))
			.add(closeBtn));
		// Vertically, a 24-pixel gap sits above the label and another between the label and the
		// button, with the default container gap below.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(24, 24, 24)
				.add(nameLabel)
				.add(24, 24, 24)
				.add(closeBtn)
				.addContainerGap()));
		pack();
	}
}
