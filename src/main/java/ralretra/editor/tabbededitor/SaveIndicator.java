package ralretra.editor.tabbededitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * this class creates a transparent JPanel that draws a dot in the given color,
 * which indicates that a file in an editor tab has unsaved changes
 */
class SaveIndicator extends JPanel {
    /**
     * the color of the indicator
     */
    private Color color;
    /**
     * constructor
     @param c the color of the save indicator
     */
    public SaveIndicator(Color c) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        color = c;
        int size = 17;
        this.setPreferredSize(new Dimension(size, size));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        // Starts hidden and is shown on the first insert or removal in the tab's document.
        setVisible(false);
    }
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g); 
        Graphics2D g2 = (Graphics2D) g.create();
        // A zero-length line drawn with a 6 pixel stroke gives a small dot.
        g2.setStroke(new BasicStroke(6f));
        g2.setColor(color);
        // With the preferred 17 pixel height, 17 / 2 = 8 and + 2 = 10, so the dot is drawn at (10,
        // 10). The 5 pixel right border is not taken into account.
        int delta = getHeight() / 2;
        delta += 2;
        g2.drawLine(delta, delta, delta, delta);
        g2.dispose();
    }
}
