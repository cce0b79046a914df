/*
 * Displays log messages in a scrolling text pane, appending each one at the end with a single
 * shared style whose color is switched for highlighted lines. The constructor registers the window
 * with Logger, so log events reach it through log, which Logger calls on the Swing event thread.
 * The main method opens a standalone window on the event thread.
 */
package rennoren;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jdesktop.layout.GroupLayout;

public class LogWindow extends javax.swing.JFrame {
	private StyledDocument textPaneDoc;
	private Style textPaneDocStyle;

	/** Creates new form LogWindow */
    public LogWindow() {
        initComponents();
    	// The document can only be fetched after initComponents has created the text pane.
    	textPaneDoc = (StyledDocument) jTextPane1.getDocument();
    	// One named style is reused for every insert; its foreground color is the only attribute
    	// changed.
    	textPaneDocStyle = textPaneDoc.addStyle("StyleName", null);

		Image icon = Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("resources/icon_small.png"));
		setIconImage(icon);

		// Each window built here adds its own appender, and each appender receives every later log
		// event.
		Logger.addLogWindowAppender(this);
    }
    
    public void log(String message) {
        try {
			// Inserting at the current length appends to the end.
			textPaneDoc.insertString(textPaneDoc.getLength(), message, textPaneDocStyle);
		} catch (BadLocationException ex) {
			throw new RuntimeException(ex);  // impossible
		}
		// Moving the caret to the end scrolls the view to the newest message.
		jTextPane1.setCaretPosition(jTextPane1.getDocument()
				.getLength());  // scroll to bottom
    }
    
    public void log(String message, boolean red) {
    	if (red) {
        	// The style is shared, so its color is set back to black after the insert; otherwise
        	// every later message would also be red.
        	StyleConstants.setForeground(textPaneDocStyle, Color.RED);
        	log(message);
        	StyleConstants.setForeground(textPaneDocStyle, Color.BLACK);
    	} else
    		log(message);
    }
   
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();

        setTitle("Events Log");
        setName("LogWindow");

        jScrollPane1.setName("jScrollPane1");
        jTextPane1.setName("jTextPane1");
        jScrollPane1.setViewportView(jTextPane1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 618, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {
				new LogWindow().setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextPane jTextPane1;
	// End of variables declaration

}
