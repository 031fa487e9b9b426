/*
 * Checks the find bar from its opening to its closing, with a listener that reports a fixed
 * selection and records every search event. Opening the find menu copies the listener's selected
 * text into the search field. A find action sends a FIND event that carries the search direction.
 * The Escape binding hides the bar and sends a CLOSE event holding the last term and options. The
 * bar sits in a shown frame while the test runs.
 */
package ralretra.editor.findtoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ralretra.TestSupport.edt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/**
 * The find bar: Ctrl+F fills in the selected text, the buttons send their searches, Escape
 * closes.
 */
class PopInPanelBarTest {

    @Test
    void findFillsTheSelectionSearchesAndEscapeCloses() {
        List<SearchEvent> events = new ArrayList<>();
        PopInPanelBar bar = new PopInPanelBar();
        bar.setSearchActionListener(new SearchActions() {
            @Override
            public String getSelectedSearchText() {
                return "needle";
            }

            @Override
            public void searchEvent(SearchEvent e) {
                events.add(e);
            }
        });
        JFrame f = new JFrame();
        edt(() -> {
            f.add(bar);
            f.pack();
            f.setVisible(true);
            // The bar must be in a visible frame before the find menu is shown; showFindMenu then
            // asks the listener for the selected text.
            bar.showFindMenu();
        });
        assertEquals("needle", bar.find_panel.search_term.getSelectedItem());
        assertEquals("needle", bar.find_panel.getSearchTerm());
        edt(() -> {
            bar.find_panel.match_word.setSelected(true);
            // FIND_PREVIOUS gives a FIND event whose context searches backwards.
            bar.actionPerformed(new java.awt.event.ActionEvent(this, 0, AbstractPopInPanel.FIND_PREVIOUS));
        });
        assertEquals(SearchEvent.Type.FIND, events.get(0).getType());
        assertFalse(events.get(0).getContext().getSearchForward());
        // The action bound to Escape is looked up in the window-wide input map and run directly,
        // just as a key press would run it.
        edt(() -> bar.getActionMap().get(bar.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW)
                .get(KeyStroke.getKeyStroke("ESCAPE"))).actionPerformed(null));
        assertFalse(bar.isVisible());
        SearchEvent close = events.get(events.size() - 1);
        assertEquals(SearchEvent.Type.CLOSE, close.getType());
        assertEquals("needle", close.getContext().getSearchFor());
        // The whole-word flag in the close event comes from the match_word box ticked above.
        assertTrue(close.getContext().getWholeWord());
        edt(f::dispose);
    }
}
