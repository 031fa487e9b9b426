package ralretra.editor.tabbededitor;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Document;

import org.json.simple.parser.ParseException;

/**
 * this class creates a single tab with an 'x' button displayed to the right
 * of the text that the user can click to close this tab. It can also show a 
 * save indicator if the user has unsaved changes to this tabs text
 */
public class CloseableTab extends JPanel {
    /**
     * the save indicator shown at the left of the tab text
     */
    private SaveIndicator save_indicator = null;
    /**
     * the close button
     */
    private TabButton close_button = null;
    /**
     * the action listener for the close button
     */
    ActionListener close_action = null;
    /**
     * constructor
     * 
     * @param name the name for the tab
     * @param saveable true if the tab has the ability to show a save indicator, false if not
     */
    public CloseableTab(String name, boolean saveable) {
        // Left-aligned FlowLayout with zero gaps keeps the indicator, label and button flush; the
        // only spacing comes from their borders.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ThemeData td;
        // If the theme cannot be read, a default ThemeData is used so the tab is still built.
        try {
            td = ThemeReader.getTheme(new PrefsBundle().themeName);
        } catch (IOException | ParseException ex) {
            td = new ThemeData();
        }
        // Only saveable tabs get an indicator; every save method checks for null, so a
        // non-saveable tab always reports no unsaved changes.
        if(saveable) {
            save_indicator = new SaveIndicator(td.getGui_text());
            add(save_indicator);
        }
        setBackground(td.getGui_background());
        // The panel is not opaque, so it does not paint the background set above and the tab
        // pane's own tab shows through.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        JLabel label = new JLabel(name);
        label.setForeground(td.getGui_text());
        // Five pixels of space between the name and the close button.
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(label);
        close_button = new TabButton();
        add(close_button);        
        
    }
    /**
     * adds a new action listener to the close button, the event.getsource() this
     * action listener will return the component that the close button is attached
     * to. So if this method is called inside a for loop and the ActionEvent is
     * used to destroy this tab component, then inside the action listener get
     * the source and find the components index, ie: tabbedPane.indexOfTabComponent((Component)e.getSource())
     * @param listener 
     */
    public void setCloseAction(ActionListener listener) {
        close_action = listener;
        // Each call adds another button listener. Every listener reads close_action when clicked,
        // so calling this twice runs the latest listener twice per click.
        close_button.addActionListener((ActionEvent evt) -> {
            // The source is this panel, not the button, because the tab pane indexes tabs by their
            // tab component. The id 1 and the "close" command are fixed.
            ActionEvent close = new ActionEvent(CloseableTab.this, 1, "close");
            close_action.actionPerformed(close);
        });
    }
    /**
     * adds a listener to the document which will show the save icon if the text
     * of the document is modified
     * @param doc the document to listen too
     */
    public void setDocumentSaveListener(Document doc) {
        doc.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                setSaveIndicator();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setSaveIndicator();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
               
            }
        });
    }
    /**
     * makes the save indicator visible
     */
    private void setSaveIndicator() {
        // Does nothing for a tab created without an indicator.
        if(save_indicator != null) {
            save_indicator.setVisible(true);
        }
    }
    /**
     * hides the save indicator
     */
    public void clearSaveIndicator() {
        if(save_indicator != null) {
            save_indicator.setVisible(false);
        }
    }
    /**
     * get the current state of the save icon
     * @return true if the icon is visible, false if not
     */
    public boolean getSaveState() {
        if(save_indicator == null) {
            return false;
        }
        return save_indicator.isVisible();
    }
    /**
     * the 'x' Jbutton that appears at the right of the tab label
     */
    private class TabButton extends JButton {

        public TabButton() {
            // Fixed 18 by 18 pixel button.
            int size = 18;
            setPreferredSize(new Dimension(size, size));
            setToolTipText("close");
            // BasicButtonUI replaces the look-and-feel UI, and with no content fill and no painted
            // border, only the cross drawn below is visible.
            setUI(new BasicButtonUI());
            setContentAreaFilled(false);
            // Not focusable, so clicking close does not take focus away from the editor.
            setFocusable(false);
            setBorder(BorderFactory.createEtchedBorder());
            setBorderPainted(false);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Works on a copy so the translate and stroke do not leak to other painting; the copy
            // is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            if (getModel().isPressed()) {
                // Shifts the cross one pixel while pressed to show a pressed state.
                g2.translate(1, 1);
            }
            g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND));
            g2.setColor(Color.BLACK);
            // With the 18 pixel button, each stroke runs from 6 to 11 (18 - 6 - 1), giving a cross
            // about 6 pixels wide.
            int delta = 6;
            g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
            g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
            g2.dispose();
        }
        
    }
    
    
}
