/*
 * Shows a preferences window whose widgets edit a PrefsBundle loaded from the stored preferences.
 * The constructor builds the widgets, fills the font and theme choices, copies the bundle's values
 * into them, and only then attaches the preview and theme listeners, so the initial selections
 * trigger neither. Choosing a font or size restyles the preview text area, which also takes the
 * stored theme. OK copies every widget back into the bundle, saves it, notifies the supplied
 * PrefFormActionListener and closes; Cancel and the window's close button discard the edits.
 */
package ralretra.editor.editorpreferences;

import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

import org.fife.ui.rsyntaxtextarea.Theme;
import org.json.simple.parser.ParseException;

public class PrefsForm extends javax.swing.JFrame {

    /**
     * initComponents must run first because every widget field is null until it does, and setup
     * must follow it so the font list has its entries before the stored font is selected below.
     */
    public PrefsForm(PrefFormActionListener l) {
        liistener = l;
        bundle = new PrefsBundle();
        initComponents();
        setup();
        // A stored font that is not installed on this machine matches no entry and leaves the font
        // list unselected.
        fontList.setSelectedValue(bundle.font_name, true);
        // The float size is truncated to match the list's integer strings: 12.0 becomes 12 at
        // index 3, while a stored 13.5 becomes 13, which the list lacks, so no size is selected
        // and okButtonAction keeps the stored size.
        sizeList.setSelectedValue(String.valueOf((int) bundle.font_size), true);
        updatesSelector.setSelected(bundle.updates);
        showLineNumbers.setSelected(bundle.lineNumbers);
        highlighLine.setSelected(bundle.highlighLine);
        showMarginLine.setSelected(bundle.marginLine);
        caratStyle.setSelectedItem(bundle.caratStyle);
        cursorBlink.setSelected(bundle.blink);
        codeFold.setSelected(bundle.folding);
        saveOnCompile.setSelected(bundle.saveOnCompile);
        showTools.setSelected(bundle.showTools);
        showLineEnds.setSelected(bundle.showLineEnds);
        // Listeners are added only after the initial selections, so loading the stored values does
        // not rebuild the preview font.
        fontList.addListSelectionListener((ListSelectionEvent evt) -> {
            // With no size selected the stored size is previewed.
            java.awt.Font fp = new java.awt.Font(fontList.getSelectedValue(), Font.PLAIN, (int) (sizeList.getSelectedValue() == null ? bundle.font_size : Float.parseFloat(sizeList.getSelectedValue())));
            previewArea.setFont(fp);
        });
        sizeList.addListSelectionListener((ListSelectionEvent evt) -> {
            // The current font family is kept; if no font is selected, a null family makes Font
            // use its default family name.
            java.awt.Font fp = new java.awt.Font(fontList.getSelectedValue(), Font.PLAIN, (int) Float.parseFloat(sizeList.getSelectedValue()));
            previewArea.setFont(fp);
        });

        // Adding items to the empty combo makes the first theme the selection until the stored
        // name is chosen below.
        java.util.List<String> themes = ThemeReader.getThemeNames();
        for (String n : themes) {
            themeName.addItem(n);
        }
        // A stored name that is missing from the theme list leaves the first theme selected, and
        // OK would then save that theme.
        themeName.setSelectedItem(bundle.themeName);
        // Attached after the stored theme is selected, so opening the window does not show the
        // restart notice.
        themeName.addItemListener(new ThemeChangeListener(this));
        // Styles only the preview, and from the stored theme, so picking another theme in this
        // window does not restyle it.
        themeThisWindow();
    }

    /**
     * Falls back to a fresh ThemeData when the named theme cannot be read or parsed, then loads
     * its editor theme and applies it to the preview area; a load failure is logged and the
     * preview keeps its current look.
     */
    private void themeThisWindow() {
        ThemeData td;
        try {
            td = ThemeReader.getTheme(bundle.themeName);
        } catch (IOException | ParseException ex) {
            td = new ThemeData();
        }
        Theme thm;
        try {
            thm = Theme.load(td.getEditorTheme());
            thm.apply(previewArea);
        } catch (IOException ex) {
            Logger.getLogger(PrefsForm.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void setup() {
        // Previews with the editor's dScript syntax style, and the margin line stays off here
        // whatever the stored setting is.
        previewArea.setSyntaxEditingStyle("text/dScript");
        previewArea.setMarginLineEnabled(false);
        ArrayList<String> fonts = new ArrayList<>(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        // Index 0 holds the Default pseudo-font that PrefsBundle uses as its default and that the
        // default button selects.
        fonts.add(0, "Default");
        fontList.setListData(fonts.toArray(new String[0]));
        // Restore all defaults changes only the widgets, and nothing is stored until OK is
        // pressed; its values mirror the fallbacks in PrefsBundle and must be kept in step with
        // them.
        defaultButton.addActionListener((ActionEvent e) -> {
            fontList.setSelectedIndex(0);
            // Index 3 of the size list is 12, the default font size.
            sizeList.setSelectedIndex(3);
            updatesSelector.setSelected(true);
            highlighLine.setSelected(true);
            showLineNumbers.setSelected(true);
            showMarginLine.setSelected(false);
            caratStyle.setSelectedItem("Thick vertical line");
            // This goes through the theme listener, so the restart notice appears whenever the
            // theme actually changes.
            themeName.setSelectedItem("Default");
            cursorBlink.setSelected(true);
            codeFold.setSelected(true);
            saveOnCompile.setSelected(true);
            showTools.setSelected(true);
            showLineEnds.setSelected(false);
        });
        // Closing here discards the edits: neither the stored preferences nor the listener are
        // touched.
        cancelButton.addActionListener(e -> {
            this.dispose();
        });
        okButton.addActionListener(e -> {
            okButtonAction();
        });
    }

    /**
     * Copies each widget into the bundle, saves, then notifies and closes. Saving comes before
     * prefFormSubmitted, so a PrefsBundle built inside that callback reads the new values.
     */
    private void okButtonAction() {
        // Whatever the font list selects is stored, including the Default entry.
        bundle.font_name = fontList.getSelectedValue();
        // With no size selected, as for a stored size the list does not offer, that size stays.
        bundle.font_size = sizeList.getSelectedValue() == null ? bundle.font_size : Float.parseFloat(sizeList.getSelectedValue());
        bundle.updates = updatesSelector.isSelected();
        bundle.highlighLine = highlighLine.isSelected();
        bundle.lineNumbers = showLineNumbers.isSelected();
        bundle.marginLine = showMarginLine.isSelected();
        // The carat style and theme name are stored as the combos' display strings, which is what
        // the constructor later matches them against.
        bundle.caratStyle = caratStyle.getSelectedItem().toString();
        bundle.themeName = themeName.getSelectedItem().toString();
        bundle.blink = cursorBlink.isSelected();
        bundle.folding = codeFold.isSelected();
        bundle.saveOnCompile = saveOnCompile.isSelected();
        bundle.showTools = showTools.isSelected();
        bundle.showLineEnds = showLineEnds.isSelected();
        bundle.updatePrefs();
        liistener.prefFormSubmitted();
        this.dispose();
    }

    /**
     * Warns that a theme change needs a restart, using par as the owner window the dialog is
     * centred over.
     */
    private class ThemeChangeListener implements ItemListener {

        Component par;

        public ThemeChangeListener(Component p) {
            par = p;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // A combo selection change fires DESELECTED for the old item and SELECTED for the new
            // one, so reacting only to SELECTED shows the notice once per change.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                JOptionPane.showMessageDialog(par, "The editor theme will not be applied untill the editor has been restarted.", "theme changed", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Builds and lays out every widget with fixed starting states that the constructor then
     * overwrites from the bundle, so the checkbox states set here are not what the user sees.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        defaultButton = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        panelGeneral = new javax.swing.JPanel();
        updatesSelector = new javax.swing.JCheckBox();
        saveOnCompile = new javax.swing.JCheckBox();
        panelFonts = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        sizeList = new javax.swing.JList<>();
        fontListPane = new javax.swing.JScrollPane();
        fontList = new javax.swing.JList<>();
        jScrollPane2 = new javax.swing.JScrollPane();
        previewArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        lookFeel = new javax.swing.JPanel();
        highlighLine = new javax.swing.JCheckBox();
        showLineNumbers = new javax.swing.JCheckBox();
        showMarginLine = new javax.swing.JCheckBox();
        caratStyle = new javax.swing.JComboBox<>();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        themeName = new javax.swing.JComboBox<>();
        cursorBlink = new javax.swing.JCheckBox();
        codeFold = new javax.swing.JCheckBox();
        showTools = new javax.swing.JCheckBox();
        showLineEnds = new javax.swing.JCheckBox();

        // Closing with the window button disposes the frame just like Cancel, without saving.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Preferences");
        setLocationByPlatform(true);
        setResizable(false);

        okButton.setText("OK");

        cancelButton.setText("Cancel");

        defaultButton.setText("Restore all defaults");

        jTabbedPane1.setBorder(null);

        panelGeneral.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        // These selected states are replaced by the constructor with the stored values.
        updatesSelector.setSelected(true);
        updatesSelector.setText("Check for updates on launch");

        saveOnCompile.setSelected(true);
        saveOnCompile.setText("Save on compile");

        javax.swing.GroupLayout panelGeneralLayout = new javax.swing.GroupLayout(panelGeneral);
        panelGeneral.setLayout(panelGeneralLayout);
        // The General tab stacks its two checkboxes at the top left, with stretchable gaps taking
        // the rest of the space.
        panelGeneralLayout.setHorizontalGroup(
            panelGeneralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelGeneralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(saveOnCompile)
                    .addComponent(updatesSelector))
                .addContainerGap(325, Short.MAX_VALUE))
        );
        panelGeneralLayout.setVerticalGroup(
            panelGeneralLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelGeneralLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(saveOnCompile)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(updatesSelector)
                .addContainerGap(304, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("General", panelGeneral);

        panelFonts.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        sizeList.setModel(new javax.swing.AbstractListModel<String>() {
            // The fixed sizes on offer; the default button relies on 12 sitting at index 3, and
            // the constructor relies on every entry being a plain integer string.
            String[] strings = { "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "28", "36", "48", "72" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(sizeList);

        fontListPane.setViewportView(fontList);

        previewArea.setColumns(20);
        previewArea.setRows(5);
        // A sample dScript program shown as the font and theme preview; it can be edited but is
        // never saved.
        previewArea.setText(";Font preview!\nstring\ts1[100]\nserialport LCD05 1 10 90\n\nmain:\tthreadsleep 100\t\n\ts1 = \"   Hello World\"\t\n\ts1[0] = 12\t\t\n\ts1[1] = 19\t\t\n\ts1[2] = 4\t\t\n\tLCD05.Write(s1,0,s1.Length)\t\n\tthreadsuspend\t\t\n");
        jScrollPane2.setViewportView(previewArea);

        javax.swing.GroupLayout panelFontsLayout = new javax.swing.GroupLayout(panelFonts);
        panelFonts.setLayout(panelFontsLayout);
        // The font list is 177 pixels wide and the size list 38, while the preview grows to fill
        // the remaining width.
        panelFontsLayout.setHorizontalGroup(
            panelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFontsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fontListPane, javax.swing.GroupLayout.PREFERRED_SIZE, 177, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelFontsLayout.setVerticalGroup(
            panelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFontsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelFontsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(fontListPane)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                    .addComponent(jScrollPane2))
                .addContainerGap(101, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Font", panelFonts);

        lookFeel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        highlighLine.setSelected(true);
        highlighLine.setText("Highligh current line");

        showLineNumbers.setSelected(true);
        showLineNumbers.setText("Show line numbers");

        showMarginLine.setText("Show margin line");

        // These five strings are the only carat styles the form can store; the last is the default
        // used by PrefsBundle and by the default button.
        caratStyle.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Vertical line", "Underline", "Block", "Block border", "Thick vertical line"}));

        jLabel1.setText("Carat style");

        jLabel2.setText("Colour theme");

        cursorBlink.setSelected(true);
        cursorBlink.setText("Cursor blink");

        codeFold.setSelected(true);
        codeFold.setText("Code folding enabled");

        showTools.setSelected(true);
        showTools.setText("Show tool bar");

        showLineEnds.setText("Show EOL markers");

        javax.swing.GroupLayout lookFeelLayout = new javax.swing.GroupLayout(lookFeel);
        lookFeel.setLayout(lookFeelLayout);
        lookFeelLayout.setHorizontalGroup(
            lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lookFeelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel1)
                    .addGroup(lookFeelLayout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(themeName, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(caratStyle, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(showLineNumbers)
                    .addGroup(lookFeelLayout.createSequentialGroup()
                        .addGroup(lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(cursorBlink)
                            .addComponent(highlighLine)
                            .addComponent(showMarginLine))
                        .addGap(86, 86, 86)
                        .addGroup(lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(showTools)
                            .addComponent(codeFold)))
                    .addComponent(showLineEnds))
                .addContainerGap(116, Short.MAX_VALUE))
        );
        lookFeelLayout.setVerticalGroup(
            lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lookFeelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(themeName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(caratStyle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cursorBlink)
                    .addComponent(showTools))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(lookFeelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(highlighLine)
                    .addComponent(codeFold))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showLineNumbers)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showMarginLine)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showLineEnds)
                .addContainerGap(73, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Look and feel", lookFeel);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The tabs sit on the left, and OK, Cancel and Restore share one width in a column to
        // their right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(cancelButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(defaultButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(okButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(19, 19, 19))
        );
        // Two parallel sequences let the tabbed pane fill the height while the buttons stack from
        // a 28-pixel top gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addComponent(okButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(defaultButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the non-resizable frame from the layout first; setLocationRelativeTo(null)
        // then centres it on screen, taking the place of the platform placement requested earlier.
        pack();
        setLocationRelativeTo(null);
    }

    // Variables declaration - do not modify                     
    private javax.swing.JCheckBox codeFold;
    private javax.swing.JComboBox<String> caratStyle;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox cursorBlink;
    private javax.swing.JButton defaultButton;
    /**
     * Holds Default followed by the installed font families.
     */
    private javax.swing.JList<String> fontList;
    private javax.swing.JScrollPane fontListPane;
    private javax.swing.JCheckBox highlighLine;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel lookFeel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel panelFonts;
    private javax.swing.JPanel panelGeneral;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea previewArea;
    private javax.swing.JCheckBox saveOnCompile;
    private javax.swing.JCheckBox showLineEnds;
    private javax.swing.JCheckBox showLineNumbers;
    private javax.swing.JCheckBox showMarginLine;
    private javax.swing.JCheckBox showTools;
    /**
     * Entries are integer strings that the listeners and okButtonAction parse with
     * Float.parseFloat.
     */
    private javax.swing.JList<String> sizeList;
    private javax.swing.JComboBox<String> themeName;
    private javax.swing.JCheckBox updatesSelector;
    // End of variables declaration    
    //</editor-fold>
    private PrefFormActionListener liistener;
    /**
     * Loaded from the stored preferences at construction and written back only by okButtonAction.
     */
    private PrefsBundle bundle;

}
