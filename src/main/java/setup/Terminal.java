package setup;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mos.SSHshell;

/**
 * A terminal tab of the Cores panel: the output of a shell on the server and a line to type into.
 * The panel is named by its connection, the Cores panel finds its tab by that name.
 */
public class Terminal extends JPanel {
    private final JTextArea output = new JTextArea();
    private final JTextField input = new JTextField();

    public Terminal(String name, SSHshell ssh) {
        super(new BorderLayout());
        setName(name);
        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(output), BorderLayout.CENTER);
        add(input, BorderLayout.SOUTH);
        input.addActionListener(e -> {
            ssh.send(input.getText());
            input.setText("");
        });
        // read(500) returns "" on a timeout, so this loop runs until read() gives null, i.e. the
        // shell is closed and drained.
        Thread t = new Thread(() -> {
            String s;
            while ((s = ssh.read(500)) != null) {
                if (!s.isEmpty()) append(s);
            }
            append("\n[connection closed]\n");
            // Swing components are touched only on the event thread, never from this reader
            // thread.
            SwingUtilities.invokeLater(() -> input.setEnabled(false));
        }, "Terminal " + name);
        // Daemon, so an open terminal does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    private void append(String s) {
        // Called from the reader thread; invokeLater keeps the updates on the event thread and in
        // order.
        SwingUtilities.invokeLater(() -> {
            output.append(s);
            // Moving the caret to the end keeps the newest output in view.
            output.setCaretPosition(output.getDocument().getLength());
        });
    }
}
