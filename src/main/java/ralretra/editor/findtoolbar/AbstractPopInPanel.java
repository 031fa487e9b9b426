package ralretra.editor.findtoolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;

// This class implements the actual pop-in panel
abstract class AbstractPopInPanel extends JPanel {

	// Items for listener
	public static final String FIND_NEXT = "find next";
	public static final String FIND_PREVIOUS = "find previous";
	public static final String REPLACE = "replace";
	public static final String REPLACE_ALL = "replace all";
	public static final String CLOSE = "close";
        // Button Border
        private Border button_border;
	// A pointer to the close button in case we want to theme it later
	private JButton close = null;
	// A refernece to the enclosing form, so taht we can invoke callbacks
	protected ActionListener listener;
	
	/**
	 * The constructor does not build the panel. Subclasses call buildPanel after super, which
	 * relies on button_border already being set here.
	 */
	public AbstractPopInPanel(ActionListener l) {
            
		BoxLayout bl = new BoxLayout(this,BoxLayout.X_AXIS);
                setLayout(bl);
                setAlignmentX(Component.LEFT_ALIGNMENT);
                setAlignmentY(Component.BOTTOM_ALIGNMENT);
                // Every button gets a 2px rounded light-gray outline plus 2px vertical and 10px
                // horizontal padding.
                button_border = BorderFactory.createCompoundBorder(
                           BorderFactory.createLineBorder(Color.lightGray,2,true),
                           BorderFactory.createEmptyBorder(2, 10, 2, 10));
                setBorder(BorderFactory.createEmptyBorder(3,1,3,1));
		listener = l;
	}
        
        
        // Add the standard close button for the panel
	public void addCloseButton() {
		// The label "close" doubles as the CLOSE action command.
		close = new JButton(CLOSE);
		close.setBorder(button_border);
		close.addActionListener( (e) -> {
			// The source is the panel, not the button, so the listener can tell which panel asked
			// to close.
			ActionEvent ae = new ActionEvent(this,0,CLOSE);
			listener.actionPerformed(ae);
		});
		// The glue pushes the close button to the right end, so call this after all other
		// components are added.
		this.add(Box.createHorizontalGlue());
		this.add(close);
		this.add(Box.createHorizontalStrut(5));
	}
        
        // Create a basic template for all the buttons
        protected JButton createButton (String text) {
            JButton but = new JButton(text);
            but.setBorder(button_border);
            return but;
        }
        
        protected FTBComboBox createComboBox () {
            FTBComboBox box = new FTBComboBox();
            // Preferred width is 200 and the maximum is capped at 300, so BoxLayout cannot stretch
            // the combo across the whole row. Height stays 24.
            box.setPreferredSize(new Dimension(200, 24));
            box.setMaximumSize(new Dimension(300, 24));
            return box;
        }
        
        protected void createSpacer () {
            this.add(Box.createHorizontalStrut(5));
        }
        
        protected void createSpacer (int size) {
            this.add(Box.createHorizontalStrut(size));
        }
	// Called from the subclass constructor to actually build the panel
	protected abstract void buildPanel();
	
	// Child classes need to subclass this to set the various button actions
	protected abstract void setActions();
        
        // Add listeners for additional keyboard shortcuts
        protected abstract void installKeyboardShortcuts();
	
	// A callback from the enclosing editor to theme the close button to match the current theme
	protected void themeCloseButton(Color bg, Color fg) {
		// Null until addCloseButton runs, so theming is skipped for panels without one.
		if(close != null) {
			close.setBackground(bg);
			close.setForeground(fg);
		}
	}
	
}
