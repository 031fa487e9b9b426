/*
 * Loads the colour theme named in the user's preferences once, in the constructor, and setTheme
 * copies its colours, borders and sizes into Swing's global UIManager defaults for buttons, tabs,
 * menus, tables, text fields and other components. Content areas such as lists, tables and text
 * fields take the editor background, while window chrome takes the GUI background and selections
 * the GUI highlight. UIManager.put only changes defaults that component UIs read when they are
 * created, so setTheme has to run before the windows are built, or existing components keep their
 * old look until their UI is rebuilt.
 */
package ralretra.editor;

import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.Insets;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

import org.json.simple.parser.ParseException;

public class Themer
{

    /**
     * Holds the theme loaded in the constructor; every set method reads its colours from here, so
     * a changed theme preference only takes effect through a new Themer.
     */
    final ThemeData td;
    /**
     * Reads the theme name from a new PrefsBundle and asks ThemeReader for that theme; read and
     * JSON parse failures propagate out, so a Themer never exists without theme data.
     */
    public Themer() throws IOException, UnsupportedEncodingException, ParseException
    {
        PrefsBundle p = new PrefsBundle();
        td = ThemeReader.getTheme(p.themeName);
    }

    /**
     * Calls each helper once; no key is written by two different helpers, so their order does not
     * change the resulting defaults, and calling this again just writes the same values.
     */
    public void setTheme()
    {
        setButtonTheme();
        setTabPaneTheme();
        setScrollBar();
        setPanelTheme();
        setCheckBoxTheme();
        setComboBoxTheme();
        setLabelTheme();
        setListTheme();
        setMenuTheme();
        setPopUpMenuTheme();
        setScrollPaneTheme();
        setSeparatorTheme();
        setSplitPaneTheme();
        setTableTheme();
        setTextBoxTheme();
        setToggleButtonTheme();
        setToolBarTheme();
        setTreeTheme();
        setTextAreaTheme();
        setOptionPaneTheme();
    }

    private void setButtonTheme()
    {
        UIManager.put("Button.background", td.getGui_background());
        UIManager.put("Button.darkShadow", td.getGui_background());
        UIManager.put("Button.shadow", td.getGui_background());
        UIManager.put("Button.foreground", td.getGui_text());
    }

    private void setTabPaneTheme()
    {
        // darkShadow is set twice in this method with the same value, so the second write changes
        // nothing.
        UIManager.put("TabbedPane.borderHightlightColor", td.getGui_background());
        UIManager.put("TabbedPane.darkShadow", td.getGui_background());
        UIManager.put("TabbedPane.light", td.getGui_background());
        UIManager.put("TabbedPane.selectHighlight", td.getGui_highlight());
        UIManager.put("TabbedPane.selected", td.getGui_highlight());
        UIManager.put("TabbedPane.darkShadow", td.getGui_background());
        // Color.brighter divides each channel by 0.7 and caps it at 255, so a background of (100,
        // 100, 100) gives a focus and tab area colour of (142, 142, 142), a step lighter than the
        // tabs.
        UIManager.put("TabbedPane.focus", td.getGui_background().brighter());
        UIManager.put("TabbedPane.borderColor", td.getGui_background());
        UIManager.put("TabbedPane.highlight", td.getGui_background());
        UIManager.put("TabbedPane.unselectedBackground", td.getGui_background());
        UIManager.put("TabbedPane.tabAreaBackground", td.getGui_background().brighter());
        // Zero insets remove the padding between the tab pane's border and the selected tab's
        // content.
        UIManager.put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
        UIManager.put("TabbedPane.foreground", td.getGui_text());
    }

    private void setScrollBar()
    {
        // Swing looks up the scroll bar's UI delegate class by this key, so every JScrollBar
        // created after this call is drawn by EditorScrollBar instead of the look and feel's own
        // class.
        UIManager.put("ScrollBarUI", EditorScrollBar.class.getName());
        // Narrows scroll bars to 7 pixels.
        UIManager.put("ScrollBar.width", 7);
    }

    private void setPanelTheme()
    {
        UIManager.put("Panel.background", td.getGui_background());
        // Panel text uses the highlight colour here, not the text colour used by labels and
        // buttons.
        UIManager.put("Panel.foreground", td.getGui_highlight());
    }

    private void setCheckBoxTheme()
    {
        UIManager.put("CheckBox.background", td.getGui_background());
        UIManager.put("CheckBox.foreground", td.getGui_text());
        // An empty border drops the check box's default padding and outline.
        UIManager.put("CheckBox.border", BorderFactory.createEmptyBorder());
    }

    private void setComboBoxTheme()
    {
        UIManager.put("ComboBox.background", td.getGui_background());
        UIManager.put("ComboBox.buttonBackground", td.getGui_background());
        UIManager.put("ComboBox.buttonDarkShadow", td.getGui_background());
        UIManager.put("ComboBox.buttonHighlight", td.getGui_highlight());
        UIManager.put("ComboBox.buttonShadow", td.getGui_background());
        UIManager.put("ComboBox.selectionBackground", td.getGui_highlight());
        UIManager.put("ComboBox.foreground", td.getGui_text());
        UIManager.put("ComboBox.selectionForeground", td.getGui_text());
    }

    private void setLabelTheme()
    {
        UIManager.put("Label.background", td.getGui_background());
        UIManager.put("Label.foreground", td.getGui_text());
    }

    private void setListTheme()
    {
        // Lists use the editor background so they match the content area, while their selection
        // uses the GUI highlight like tables and menus.
        UIManager.put("List.background", td.getEditor_background());
        UIManager.put("List.selectionBackground", td.getGui_highlight());
        UIManager.put("List.selectionForeground", td.getGui_text());
        UIManager.put("List.foreground", td.getGui_text());
    }

    private void setMenuTheme()
    {
        UIManager.put("Menu.background", td.getGui_background());
        UIManager.put("Menu.disabledBackground", td.getGui_background());
        UIManager.put("Menu.selectionBackground", td.getGui_highlight());
        UIManager.put("Menu.selectionForeground", td.getGui_text());
        UIManager.put("Menu.disabledForeground", td.getGui_text());
        UIManager.put("Menu.acceleratorForeground", td.getGui_text());
        UIManager.put("Menu.foreground", td.getGui_text());
        // Menus, menu bars and items all get empty, unpainted borders so the menu bar blends into
        // the window background.
        UIManager.put("Menu.border", BorderFactory.createEmptyBorder());
        UIManager.put("Menu.borderPainted", false);
        UIManager.put("Menu.consumesTabs", true);
        // Top-level menus paint their own background, whereas items below are left non-opaque so
        // the popup's background shows through them.
        UIManager.put("Menu.opaque", true);
        UIManager.put("MenuBar.acceleratorForeground", td.getGui_text());
        UIManager.put("MenuBar.background", td.getGui_background());
        UIManager.put("MenuBar.selectionBackground", td.getGui_background());
        UIManager.put("MenuBar.border", BorderFactory.createEmptyBorder());
        UIManager.put("MenuBar.borderPainted", false);
        UIManager.put("MenuBar.foreground", td.getGui_text());
        UIManager.put("MenuBar.selectionForeground", td.getGui_text());
        UIManager.put("MenuBar.highlight", td.getGui_highlight());
        UIManager.put("MenuBar.disabledBackground", td.getGui_background());
        UIManager.put("MenuItem.acceleratorForeground", td.getGui_text());
        UIManager.put("MenuItem.background", td.getGui_background());
        UIManager.put("MenuItem.border", BorderFactory.createEmptyBorder());
        UIManager.put("MenuItem.borderPainted", false);
        UIManager.put("MenuItem.foreground", td.getGui_text());
        UIManager.put("MenuItem.selectionBackground", td.getGui_highlight());
        UIManager.put("MenuItem.selectionForeground", td.getGui_text());
        UIManager.put("MenuItem.disabledBackground", td.getGui_background());
        UIManager.put("MenuItem.opaque", false);
    }

    private void setPopUpMenuTheme()
    {
        // Popup menus get the same background, highlight and flat border as menu items, so context
        // menus match the menu bar.
        UIManager.put("PopupMenu.background", td.getGui_background());
        UIManager.put("PopupMenu.foreground", td.getGui_text());
        UIManager.put("PopupMenu.selectionBackground", td.getGui_highlight());
        UIManager.put("PopupMenu.selectionForeground", td.getGui_text());
        UIManager.put("PopupMenu.border", BorderFactory.createEmptyBorder());
    }

    private void setScrollPaneTheme()
    {
        UIManager.put("ScrollPane.background", td.getGui_background());
        UIManager.put("ScrollPane.foreground", td.getGui_text());
        // Both the scroll pane border and its viewport border are emptied, since either alone
        // would still draw a frame around the content.
        UIManager.put("ScrollPane.border", BorderFactory.createEmptyBorder());
        UIManager.put("ScrollPane.viewportBorder", BorderFactory.createEmptyBorder());
    }

    private void setSeparatorTheme()
    {
        UIManager.put("Separator.background", td.getGui_background());
        UIManager.put("Separator.foreground", td.getGui_text());
    }

    private void setSplitPaneTheme()
    {
        UIManager.put("SplitPane.background", td.getGui_background());
        UIManager.put("SplitPane.darkShadow", td.getGui_background());
        UIManager.put("SplitPane.shadow", td.getGui_background());
        UIManager.put("SplitPane.highlight", td.getGui_background());
        // Shadow and highlight share the background colour, so the split pane divider draws no
        // visible bevel.
        UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());

    }

    private void setTableTheme()
    {
        UIManager.put("Table.background", td.getEditor_background());
        UIManager.put("Table.selectionBackground", td.getGui_highlight());
        UIManager.put("Table.foreground", td.getGui_text());
        UIManager.put("Table.selectionForeground", td.getGui_text());
        // Grid lines and header cell outlines use the highlight colour, so a table's structure
        // stays visible against the editor background.
        UIManager.put("Table.gridColor", td.getGui_highlight());
        UIManager.put("TableHeader.background", td.getEditor_background());
        UIManager.put("TableHeader.foreground", td.getGui_text());
        UIManager.put("TableHeader.cellBorder", BorderFactory.createLineBorder(td.getGui_highlight()));
        // Tables placed in a scroll pane get no frame, matching the empty scroll pane borders.
        UIManager.put("Table.scrollPaneBorder", BorderFactory.createEmptyBorder());

    }

    private void setTextAreaTheme()
    {
        // Only the background is set for text areas; their text colour stays at the look and feel
        // default.
        UIManager.put("TextArea.background", td.getEditor_background());
    }

    private void setTextBoxTheme()
    {
        UIManager.put("TextField.background", td.getEditor_background());
        // Text fields use the editor background with the GUI text colour.
        UIManager.put("TextField.foreground", td.getGui_text());
    }

    private void setToggleButtonTheme()
    {
        UIManager.put("ToggleButton.background", td.getGui_background());
        UIManager.put("ToggleButton.foreground", td.getGui_text());
    }

    private void setToolBarTheme()
    {
        UIManager.put("ToolBar.background", td.getGui_background());
        UIManager.put("ToolBar.darkShadow", td.getGui_background());
        UIManager.put("ToolBar.dockingBackground", td.getGui_background());
        UIManager.put("ToolBar.floatingBackground", td.getGui_background());
        UIManager.put("ToolBar.foreground", td.getGui_text());
        UIManager.put("ToolBar.dockingForeground", td.getGui_text());
        UIManager.put("ToolBar.floatingForeground", td.getGui_text());
    }

    private void setTreeTheme()
    {
        // Hides the connecting lines between tree nodes; tree colours are not changed here.
        UIManager.put("Tree.paintLines", false);
    }

    private void setOptionPaneTheme()
    {
        UIManager.put("OptionPane.background", td.getGui_background());
        UIManager.put("OptionPane.foreground", td.getGui_text());
        UIManager.put("OptionPane.messageForeground", td.getGui_text());
        // An empty border removes the outline around the option pane's button row.
        UIManager.put("OptionPane.buttonAreaBorder", BorderFactory.createEmptyBorder());
    }
}
