/*
 * Non-modal frame: the constructor only builds it, the caller shows it, and the number reaches the
 * caller later through the LongConsumer once submit succeeds. Enter in the field and the OK button
 * both call submit. Escape is bound on the root pane, so it works whichever control has focus.
 */
package ralretra.editor.texteditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.function.LongConsumer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A small window asking for a line number. OK or Enter hands it to the callback and closes,
 * Cancel or Escape closes.
 */
public class GotoLineWindow extends JFrame {

    private final JTextField line = new JTextField(8);
    private final LongConsumer callback;

    public GotoLineWindow(LongConsumer callback) {
        super("Goto line");
        this.callback = callback;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton ok = new JButton("Ok");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> submit());
        line.addActionListener(e -> submit());
        cancel.addActionListener(e -> dispose());
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        getRootPane().getActionMap().put("close", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().setLayout(new FlowLayout());
        getContentPane().add(new JLabel("Line"));
        getContentPane().add(line);
        getContentPane().add(cancel);
        getContentPane().add(ok);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Text that is not a number is refused with a message and the window stays open.
     */
    private void submit() {
        long ln;
        try {
            // Surrounding spaces are trimmed, and no range check is made, so zero, negative or
            // past-the-end numbers reach the callback as typed.
            ln = Long.parseLong(line.getText().trim());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Please enter a line number");
            return;
        }
        // The callback runs before dispose, on the event thread.
        callback.accept(ln);
        dispose();
    }
}
