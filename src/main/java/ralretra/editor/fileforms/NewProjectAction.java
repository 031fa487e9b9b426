/*
 * Builds a new NewProjectWindow each time it fires, so no form state carries over between uses,
 * and the caller's listener sees only successful creations.
 */
package ralretra.editor.fileforms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the new-project form. Only its PROJECT_CREATED event, whose command is the new .dsj path,
 * is handed on; cancel and error events are not.
 */
public class NewProjectAction implements ActionListener {

    private final ActionListener onCreated;

    public NewProjectAction(ActionListener onCreated) {
        this.onCreated = onCreated;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new NewProjectWindow(ne -> {
            // Filtering by event id spares the caller from handling cancel and error events.
            if (ne.getID() == NewProjectWindow.PROJECT_CREATED) {
                onCreated.actionPerformed(ne);
            }
        }).setVisible(true);
    }
}
