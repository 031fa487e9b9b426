/*
 * Builds the main editor frame and its layout: a project explorer on the left, editor tabs above a
 * log pane in the middle, and a symbol list on the right, nested in three split panes under a
 * toolbar and a pop-in find bar. Concrete subclasses provide the save check and shutdown work
 * through two abstract hooks. Window size, position and divider positions are read from
 * InternalData by setWindowLayout and setLocations, and written back to it when the window closes.
 * Many steps are queued with SwingUtilities.invokeLater, so they run on the event thread after the
 * current task finishes, in the order they were queued.
 */
package ralretra.editor;

import ralretra.DSLog;
import ralretra.DScriptFoldParser;
import ralretra.DScriptTokenMaker;
import ralretra.InternalData;
import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.editor.symbolbrowser.TagList;
import ralretra.editor.tabbededitor.DscriptTabbedPane;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.apache.commons.lang3.SystemUtils;
import org.fife.ui.rsyntaxtextarea.AbstractTokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.folding.FoldParserManager;
import org.json.simple.parser.ParseException;

/**
 * Also listens to its own window events; windowClosing drives the save check and the shutdown,
 * since the default close operation does nothing on its own.
 */
public abstract class EditorWindowBase extends javax.swing.JFrame implements WindowListener {

    
	
	
	/**
	 * Takes the shared default token maker factory, so the mapping added in the constructor
	 * affects every text area in the application that asks for the "text/dScript" style.
	 */
	AbstractTokenMakerFactory atmf=(AbstractTokenMakerFactory) TokenMakerFactory.getDefaultInstance();
	
	/** Control or command, depending on OS. */
	protected static final int MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	protected static Font font;

        /**
         * Last pane width or height seen by each divider handler; it tells a divider move caused
         * by resizing the pane apart from one made at a steady size. All three start at 0, so the
         * first divider event from each pane only records the size.
         */
        private double split1width=0d;
        private double split2height=0d;
        private double split3width=0d;
        
        /**
         * Runs once the user has not cancelled, before the window bounds and divider positions are
         * saved.
         */
        abstract void editorClosing();
        /**
         * The result is compared with JOptionPane.CANCEL_OPTION; that value aborts the close, and
         * any other value lets it go ahead.
         */
        abstract int checkIfSaveIsNeededBeforeClose();
        
    /** Creates new form EditorWindowBase */
    public EditorWindowBase(boolean debug) {
        // Full-screen support on macOS goes through a reflective call, so this class has no
        // compile-time link to the Apple classes.
        if (SystemUtils.IS_OS_MAC_OSX) {
            enableOSXFullscreen(this);
        }
        pack();
        // Creates and lays out every component; the fields below stay null until this returns, so
        // nothing may touch them before this call.
        initComponents();
        // Registers this frame as a second window listener next to the adapter that initComponents
        // adds; only this one does the close handling.
        addWindowListener(this);
        // The byte-code and firmware buttons are hidden unless the frame is built in debug mode.
        debug_Button.setVisible(debug);
        burn_button.setVisible(debug);
        /*initiate logger*/
        DSLog.setLogTextPane(log_TextArea);
        // Deferred to the event thread; the token maker and fold parser are both keyed by the same
        // style string, which editors must use to get highlighting and folding.
        SwingUtilities.invokeLater(() -> {
            //set up syntax highlighting
            
            atmf.putMapping("text/dScript", DScriptTokenMaker.class.getName());
            FoldParserManager.get().addFoldParserMapping("text/dScript", new DScriptFoldParser());
        });
    }

    
    /**
     * Reads the stored divider positions on the event thread and applies them to the three split
     * panes.
     */
    public void setLocations() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                InternalData data = new InternalData();
                jSplitPane1.setDividerLocation(data.getSplitPane1PC());
                jSplitPane3.setDividerLocation(data.getSplitPane3PC());
                jSplitPane2.setDividerLocation(data.getSplitPane2PC());                        
                
                // A weight of 0.5 splits any extra or lost space evenly between both sides of each
                // pane when the window is resized, instead of giving it all to one side.
                jSplitPane1.setResizeWeight(0.5d);
                jSplitPane2.setResizeWeight(0.5d);
                jSplitPane3.setResizeWeight(0.5d);
            }
        });
    }
    
    /**
     * Looks up the Apple utility class by name and calls its setWindowCanFullScreen(Window,
     * boolean) with true for the given window.
     */
    public static void enableOSXFullscreen(Window window) {
        try {
            Class util = Class.forName("com.apple.eawt.FullScreenUtilities");
            Class[] params = new Class[]{Window.class, Boolean.TYPE};
            Method method = util.getMethod("setWindowCanFullScreen", params);
            method.invoke(util, window, true);
        } catch (Exception e) {
            // Any failure, such as the class being absent on this JVM, only prints the message;
            // the window works on without full-screen support.
            System.out.println(e.getMessage());
        }
    }
    
    /**
     * Gives all three split-pane dividers a flat fill of the given colour, on the event thread.
     */
    public void setDividerColours(final Color col){
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Replacing the UI delegate swaps in a divider that first fills its whole area
                // with the colour and then lets the standard divider paint on top; this replaces
                // the look-and-feel divider for the pane.
                jSplitPane1.setUI(new BasicSplitPaneUI() {
                @Override
                    public BasicSplitPaneDivider createDefaultDivider() {
                        return new BasicSplitPaneDivider(this) {
                            @Override
                            public void paint(Graphics g) {
                              g.setColor(col);
                              g.fillRect(0, 0, getSize().width, getSize().height);
                              // Clearing the border inside paint keeps the divider from drawing a
                              // frame line around the fill.
                              this.setBorder(null);
                              super.paint(g);
                            }
                        };
                    }
                });
                // Without a border on the pane itself, the coloured divider meets the child
                // components directly.
                jSplitPane1.setBorder(null);

                jSplitPane2.setUI(new BasicSplitPaneUI() {
                    @Override
                    public BasicSplitPaneDivider createDefaultDivider() {
                        return new BasicSplitPaneDivider(this) {
                            @Override
                            public void paint(Graphics g) {
                                g.setColor(col);
                                g.fillRect(0, 0, getSize().width, getSize().height);
                                this.setBorder(null);
                                super.paint(g);
                            }
                        };
                    }
                });
                jSplitPane2.setBorder(null);

                jSplitPane3.setUI(new BasicSplitPaneUI() {
                    @Override
                    public BasicSplitPaneDivider createDefaultDivider() {
                        return new BasicSplitPaneDivider(this) {
                            @Override
                            public void paint(Graphics g) {
                              g.setColor(col);
                              g.fillRect(0, 0, getSize().width, getSize().height);
                              this.setBorder(null);
                              super.paint(g);
                            }
                        };
                    }
                });  
                jSplitPane3.setBorder(null);
            }
        });
    }
    
    /**
     * Enables or disables the compile button and the compile-and-run button together.
     */
    protected void setCompileButtonsEnabledState(boolean s)
    {
        compileAll_button.setEnabled(s);
        compile_Button.setEnabled(s);
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Nesting: jSplitPane1 puts the project explorer left of jSplitPane3; jSplitPane3 puts
        // jSplitPane2 left of the symbol list; jSplitPane2 puts the editor tabs above the log
        // pane.
        jSplitPane1 = new javax.swing.JSplitPane();
        jSplitPane3 = new javax.swing.JSplitPane();
        jSplitPane2 = new javax.swing.JSplitPane();
        logScrollPane = new javax.swing.JScrollPane();
        log_TextArea = new javax.swing.JTextPane();
        editor_tabs = new DscriptTabbedPane();
        symbolScrollPane = new javax.swing.JScrollPane();
        symbolList = new TagList<String>();
        project_explorer = new ralretra.editor.projectexplorer.ProjectExplorer();
        jToolBar1 = new javax.swing.JToolBar();
        new_Button = new javax.swing.JButton();
        open_Button = new javax.swing.JButton();
        save_Button = new javax.swing.JButton();
        swap_Button = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        undo_button = new javax.swing.JButton();
        redo_button = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        find_Button = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        comment_Button = new javax.swing.JButton();
        uncomment_Button = new javax.swing.JButton();
        jSeparator4 = new javax.swing.JToolBar.Separator();
        module_TextField = new javax.swing.JTextField();
        jSeparator5 = new javax.swing.JToolBar.Separator();
        compile_Button = new javax.swing.JButton();
        compileAll_button = new javax.swing.JButton();
        setWebsite_jButton = new javax.swing.JButton();
        website_jTextField = new javax.swing.JTextField();
        debug_Button = new javax.swing.JButton();
        burn_button = new javax.swing.JButton();
        findToolbar = new ralretra.editor.findtoolbar.PopInPanelBar();
        app_menu = new javax.swing.JMenuBar();

        // Closing the window does nothing by itself; windowClosing decides whether to close and
        // disposes the frames.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setLocationByPlatform(true);
        setMinimumSize(new java.awt.Dimension(800, 400));
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        // Forwards opened and closing events to the handlers below, which have empty bodies.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Starting divider positions in pixels; setLocations overrides them with stored values
        // later.
        jSplitPane1.setDividerLocation(500);
        jSplitPane1.setDividerSize(4);
        // Each pane reports property changes to its own handler, which only acts on
        // divider-location changes.
        jSplitPane1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSplitPane1PropertyChange(evt);
            }
        });

        jSplitPane3.setDividerLocation(300);
        jSplitPane3.setDividerSize(4);
        jSplitPane3.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSplitPane3PropertyChange(evt);
            }
        });

        jSplitPane2.setDividerLocation(200);
        jSplitPane2.setDividerSize(4);
        // Vertical orientation stacks the two sides, so the right component set next is placed at
        // the bottom and the top component above it.
        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane2.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jSplitPane2PropertyChange(evt);
            }
        });

        logScrollPane.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        log_TextArea.setEditable(false);
        log_TextArea.setBorder(null);
        log_TextArea.setFont(new java.awt.Font("Consolas", Font.PLAIN, 12));
        logScrollPane.setViewportView(log_TextArea);

        jSplitPane2.setRightComponent(logScrollPane);

        editor_tabs.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        editor_tabs.setAlignmentX(0.0F);
        editor_tabs.setAlignmentY(0.0F);
        editor_tabs.setOpaque(true);
        jSplitPane2.setTopComponent(editor_tabs);

        jSplitPane3.setLeftComponent(jSplitPane2);

        symbolScrollPane.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        symbolList.setBorder(null);
        // Single selection; selected rows are drawn black on white, and the list never takes
        // keyboard focus.
        symbolList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        symbolList.setAutoscrolls(false);
        symbolList.setFocusable(false);
        symbolList.setSelectionBackground(new java.awt.Color(255, 255, 255));
        symbolList.setSelectionForeground(new java.awt.Color(0, 0, 0));
        symbolScrollPane.setViewportView(symbolList);

        jSplitPane3.setRightComponent(symbolScrollPane);

        jSplitPane1.setRightComponent(jSplitPane3);

        project_explorer.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        project_explorer.setFocusable(false);
        project_explorer.setOpaque(false);
        project_explorer.setRequestFocusEnabled(false);
        jSplitPane1.setLeftComponent(project_explorer);

        jToolBar1.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 1, 3, 1));
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setBorderPainted(false);

        // Icons load from the classpath; if a resource is absent, getResource returns null and
        // building the ImageIcon fails with an exception, so the frame cannot be created.
        new_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/new.png"))); // NOI18N
        new_Button.setToolTipText("New project");
        // Each button carries an action command string, which every ActionEvent from that button
        // reports.
        new_Button.setActionCommand("new");
        new_Button.setBorderPainted(false);
        new_Button.setFocusable(false);
        new_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        new_Button.setOpaque(false);
        new_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(new_Button);

        open_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/open.png"))); // NOI18N
        open_Button.setToolTipText("Open project");
        open_Button.setActionCommand("open");
        open_Button.setBorderPainted(false);
        open_Button.setFocusable(false);
        open_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        open_Button.setOpaque(false);
        open_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(open_Button);

        save_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/save.png"))); // NOI18N
        save_Button.setToolTipText("Save");
        save_Button.setActionCommand("save");
        save_Button.setBorderPainted(false);
        save_Button.setFocusable(false);
        save_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        save_Button.setOpaque(false);
        save_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(save_Button);

        swap_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/swap.gif"))); // NOI18N
        swap_Button.setToolTipText("Swich to previous project");
        swap_Button.setActionCommand("swap");
        swap_Button.setBorderPainted(false);
        swap_Button.setFocusable(false);
        swap_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        swap_Button.setOpaque(false);
        swap_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(swap_Button);
        jToolBar1.add(jSeparator1);

        undo_button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/undo.png"))); // NOI18N
        undo_button.setToolTipText("Undo");
        undo_button.setActionCommand("undo");
        undo_button.setBorderPainted(false);
        undo_button.setFocusable(false);
        undo_button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        undo_button.setOpaque(false);
        undo_button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(undo_button);

        redo_button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/redo.png"))); // NOI18N
        redo_button.setToolTipText("Redo");
        redo_button.setActionCommand("redo");
        redo_button.setBorderPainted(false);
        redo_button.setFocusable(false);
        redo_button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        redo_button.setOpaque(false);
        redo_button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(redo_button);
        jToolBar1.add(jSeparator3);

        find_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/find.png"))); // NOI18N
        find_Button.setToolTipText("Find");
        find_Button.setActionCommand("find");
        find_Button.setBorderPainted(false);
        find_Button.setFocusable(false);
        find_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        find_Button.setOpaque(false);
        find_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(find_Button);
        jToolBar1.add(jSeparator2);

        comment_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/com.png"))); // NOI18N
        comment_Button.setToolTipText("Comment");
        comment_Button.setActionCommand("comment");
        comment_Button.setBorderPainted(false);
        comment_Button.setFocusable(false);
        comment_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        comment_Button.setOpaque(false);
        comment_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(comment_Button);

        uncomment_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/uncom.png"))); // NOI18N
        uncomment_Button.setToolTipText("Uncomment");
        uncomment_Button.setActionCommand("uncomment");
        uncomment_Button.setBorderPainted(false);
        uncomment_Button.setFocusable(false);
        uncomment_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        uncomment_Button.setOpaque(false);
        uncomment_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(uncomment_Button);
        jToolBar1.add(jSeparator4);

        module_TextField.setFocusable(false);
        // The toolbar would otherwise stretch this field; the maximum size caps it at 200 pixels
        // wide while leaving the height free.
        module_TextField.setMaximumSize(new java.awt.Dimension(200, Integer.MAX_VALUE));
        module_TextField.setPreferredSize(new java.awt.Dimension(200, 26));
        jToolBar1.add(module_TextField);
        jToolBar1.add(jSeparator5);

        compile_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/compile.png"))); // NOI18N
        compile_Button.setToolTipText("Compile");
        compile_Button.setActionCommand("compile");
        compile_Button.setBorderPainted(false);
        compile_Button.setFocusable(false);
        compile_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        compile_Button.setOpaque(false);
        compile_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(compile_Button);

        compileAll_button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/run.png"))); // NOI18N
        compileAll_button.setToolTipText("Compile and run");
        compileAll_button.setActionCommand("compile run");
        compileAll_button.setBorderPainted(false);
        compileAll_button.setFocusable(false);
        compileAll_button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        compileAll_button.setOpaque(false);
        compileAll_button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(compileAll_button);

        setWebsite_jButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/web.png"))); // NOI18N
        setWebsite_jButton.setToolTipText("Select website");
        setWebsite_jButton.setActionCommand("web");
        setWebsite_jButton.setBorderPainted(false);
        // The website button and its text field start disabled.
        setWebsite_jButton.setEnabled(false);
        setWebsite_jButton.setFocusable(false);
        setWebsite_jButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        setWebsite_jButton.setOpaque(false);
        setWebsite_jButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(setWebsite_jButton);

        website_jTextField.setToolTipText("Website project location");
        website_jTextField.setAutoscrolls(false);
        website_jTextField.setEnabled(false);
        jToolBar1.add(website_jTextField);

        debug_Button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/debug.png"))); // NOI18N
        debug_Button.setToolTipText("View byte code");
        debug_Button.setActionCommand("debug");
        debug_Button.setBorderPainted(false);
        debug_Button.setFocusable(false);
        debug_Button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        debug_Button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(debug_Button);

        burn_button.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ralretra/Icons/firmware.png"))); // NOI18N
        burn_button.setToolTipText("Burn firmware");
        burn_button.setBorderPainted(false);
        burn_button.setFocusable(false);
        burn_button.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        burn_button.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(burn_button);

        findToolbar.setForeground(new java.awt.Color(255, 51, 0));
        findToolbar.setAlignmentY(0.0F);

        app_menu.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        app_menu.setOpaque(false);
        setJMenuBar(app_menu);

        // Horizontally the split panes, toolbar and find bar each span the full width of the
        // content pane.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 1053, Short.MAX_VALUE)
            .addComponent(jToolBar1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 1053, Short.MAX_VALUE)
            .addComponent(findToolbar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically the toolbar keeps its preferred height, a 1-pixel gap follows, the find bar
        // grows up to its preferred height, and the split panes take all the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(findToolbar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE))
        );

        // Sizes the frame to the preferred sizes of the finished layout.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    }//GEN-LAST:event_formWindowClosing

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    }//GEN-LAST:event_formWindowOpened

    private void jSplitPane1PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jSplitPane1PropertyChange
        // Handles only the divider-location property; other properties, such as the last divider
        // location set below, are ignored here.
        if (evt.getPropertyName().equals("dividerLocation")){
            SwingUtilities.invokeLater(()->{
                // Deferred so the pane size has settled. If the width changed since the last
                // event, the move came from resizing and only the new width is stored. Example:
                // width 1053 is first recorded over the initial 0, then a drag to 520 at width
                // 1053 reaches the else branch.
                if (split1width!=jSplitPane1.getWidth()){
                    split1width=jSplitPane1.getWidth();                
                }
                else{
                    // At a steady width, the new location is made both the last and the current
                    // divider location, and the even resize weight is set again. Setting the same
                    // location again should not start another round, since Swing skips change
                    // events whose old and new values are equal.
                    jSplitPane1.setLastDividerLocation((Integer)evt.getNewValue());
                    jSplitPane1.setDividerLocation(((Integer)evt.getNewValue()).intValue());
                    jSplitPane1.setResizeWeight(0.5d);
                }
            });
        }
    }//GEN-LAST:event_jSplitPane1PropertyChange

    private void jSplitPane2PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jSplitPane2PropertyChange
        if (evt.getPropertyName().equals("dividerLocation")){
            SwingUtilities.invokeLater(()->{
                // Same scheme as the first pane, but keyed on height because this pane is split
                // vertically.
                if (split2height!=jSplitPane2.getHeight()){
                    split2height=jSplitPane2.getHeight();                
                }
                else{
                    jSplitPane2.setLastDividerLocation((Integer)evt.getNewValue());
                    jSplitPane2.setDividerLocation(((Integer)evt.getNewValue()).intValue());
                    jSplitPane2.setResizeWeight(0.5d);
                }
            });
        }
    }//GEN-LAST:event_jSplitPane2PropertyChange

    private void jSplitPane3PropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jSplitPane3PropertyChange
        if (evt.getPropertyName().equals("dividerLocation")){
            SwingUtilities.invokeLater(()->{
                // Same scheme as the first pane, keyed on the width of the right-hand split pane.
                if (split3width!=jSplitPane3.getWidth()){
                    split3width=jSplitPane3.getWidth();                
                }
                else{
                    jSplitPane3.setLastDividerLocation((Integer)evt.getNewValue());
                    jSplitPane3.setDividerLocation(((Integer)evt.getNewValue()).intValue());
                    jSplitPane3.setResizeWeight(0.5d);
                }
            });
        }
    }//GEN-LAST:event_jSplitPane3PropertyChange
    
    /**
     * Restores the saved window size and position, loads the theme named in the preferences, then
     * places and colours the dividers, all on the event thread.
     */
    public void setWindowLayout(){
        SwingUtilities.invokeLater(()->{
            InternalData data = new InternalData();
            int width = data.getWindowWidth();
            int height = data.getWindowHeight();
            int x_pos = data.getWindowX();
            int y_pos = data.getWindowY();
            this.setSize(new Dimension(width, height));
            this.setLocation(x_pos, y_pos);
            PrefsBundle p = new PrefsBundle();
            ThemeData td;
            // A theme that cannot be read or parsed falls back to a new ThemeData, so a divider
            // colour is always available.
            try {
                td = ThemeReader.getTheme(p.themeName);
            } catch (IOException ex) {
                td = new ThemeData();
            } catch (ParseException ex) {
                td = new ThemeData();
            }
            // setLocations queues its own task, so the dividers move after this task ends, once
            // the new window size is in place.
            this.setLocations();
            setDividerColours(td.getGui_background());
        });        
    }

    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
    }//GEN-LAST:event_formComponentShown

        //implementation of WindowListener 
    @Override
    public void windowOpened(WindowEvent e) {}
	
    /**
     * Asks the subclass whether unsaved work must be handled; cancel leaves the window open and
     * untouched.
     */
    @Override
    public void windowClosing(WindowEvent e) {
		
        switch(checkIfSaveIsNeededBeforeClose())
        {
            case JOptionPane.CANCEL_OPTION:
                return;
                        
            default:
                // Lets the subclass shut down before anything is saved or disposed.
                editorClosing();

                // Saving and disposal are queued on the event thread, after any work already
                // waiting there.
                SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    //save current window bounds and divider positions

                    InternalData data = new InternalData();
                    data.setWindowWidth(getSize().width);
                    data.setWindowHeight(getSize().height);
                    data.setWindowX(getLocation().x);
                    data.setWindowY(getLocation().y);
                    // The divider positions are stored as pixel locations read from each pane;
                    // setLocations reads them back into the same panes.
                    data.setSplitPane1PC(jSplitPane1.getDividerLocation());
                    data.setSplitPane2PC(jSplitPane2.getDividerLocation());
                    data.setSplitPane3PC(jSplitPane3.getDividerLocation());
                    // Switches the frame to dispose-on-close in place of the do-nothing setting
                    // made in initComponents.
                    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                    // Inside this Runnable, this refers to the Runnable, so no Frame compares
                    // equal to it and every open frame, this window included, is disposed.
                    for( Frame f : Frame.getFrames() )
                    {
                        if( !f.equals(this) )
                        {
                            f.dispose();
                        }
                    }
                }
            });
        }
    }
	
    @Override
    public void windowClosed(WindowEvent e) {
		
    }

    @Override
    public void windowIconified(WindowEvent e) {
		
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
		
    }

    @Override
    public void windowActivated(WindowEvent e) {
		
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
		
    }
    

    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JMenuBar app_menu;
    protected javax.swing.JButton burn_button;
    protected javax.swing.JButton comment_Button;
    protected javax.swing.JButton compileAll_button;
    protected javax.swing.JButton compile_Button;
    protected javax.swing.JButton debug_Button;
    /**
     * Center editor area on the top side of jSplitPane2; subclasses reach this and the other
     * components through these protected fields.
     */
    protected DscriptTabbedPane editor_tabs;
    protected ralretra.editor.findtoolbar.PopInPanelBar findToolbar;
    protected javax.swing.JButton find_Button;
    protected javax.swing.JToolBar.Separator jSeparator1;
    protected javax.swing.JToolBar.Separator jSeparator2;
    protected javax.swing.JToolBar.Separator jSeparator3;
    protected javax.swing.JToolBar.Separator jSeparator4;
    protected javax.swing.JToolBar.Separator jSeparator5;
    /**
     * Outer horizontal split between the project explorer and the rest of the frame.
     */
    protected javax.swing.JSplitPane jSplitPane1;
    /**
     * Vertical split between the editor tabs and the log pane.
     */
    protected javax.swing.JSplitPane jSplitPane2;
    /**
     * Horizontal split between the editor and log column and the symbol list.
     */
    protected javax.swing.JSplitPane jSplitPane3;
    protected javax.swing.JToolBar jToolBar1;
    protected javax.swing.JScrollPane logScrollPane;
    protected javax.swing.JTextPane log_TextArea;
    protected javax.swing.JTextField module_TextField;
    protected javax.swing.JButton new_Button;
    protected javax.swing.JButton open_Button;
    protected ralretra.editor.projectexplorer.ProjectExplorer project_explorer;
    protected javax.swing.JButton redo_button;
    protected javax.swing.JButton save_Button;
    protected javax.swing.JButton setWebsite_jButton;
    protected javax.swing.JButton swap_Button;
    /**
     * Right-hand symbol list; it is not focusable, so clicks on it leave keyboard focus where it
     * was.
     */
    protected TagList<String> symbolList;
    protected javax.swing.JScrollPane symbolScrollPane;
    protected javax.swing.JButton uncomment_Button;
    protected javax.swing.JButton undo_button;
    protected javax.swing.JTextField website_jTextField;
    // End of variables declaration//GEN-END:variables
}
