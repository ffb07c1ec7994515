/*
 * Builds a dialog with the version label above the author label and a Close button below; both
 * labels stay empty until setVersion and setAuthor fill them.
 */
package setup.about;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About box: version and author of the tool.
 */
public class AboutBox extends JDialog {
    private final JLabel version = new JLabel();
    private final JLabel author = new JLabel();

    public AboutBox(JFrame parent, boolean modal) {
        super(parent, modal);
        setTitle("About");
        JPanel p = new JPanel(new BorderLayout(8, 8));
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        p.add(version, BorderLayout.NORTH);
        p.add(author, BorderLayout.CENTER);
        JButton close = new JButton("Close");
        // Close only hides the dialog, so the same instance can be shown again.
        close.addActionListener(e -> setVisible(false));
        p.add(close, BorderLayout.SOUTH);
        setContentPane(p);
        setLocationRelativeTo(parent);
    }

    /** the version text; several lines are shown as such */
    public void setVersion(String s) {
        // Wrapping the text in html makes the label honour the line breaks, which plain label text
        // would not.
        version.setText("<html>" + s.replace("\n", "<br>") + "</html>");
    }

    public void setAuthor(String s) {
        author.setText(s);
    }
}
