/*
 * Runs the main editor window: it opens a project file, shows the project in an explorer and its
 * files in editor tabs, saves and restores those tabs, and compiles the marked source files. It
 * can also upload the result to a module found on a serial port, updating the module's firmware
 * first when needed. The constructor builds the menus and starts a background worker that wires up
 * buttons and listeners. That worker in turn starts another one, which loads the first project and
 * then fires the load callback. The field project holds the shared current project: most actions
 * read it, while loadProject, setActiveProject and the project update listener replace it. Serial
 * and compile work runs in CompletableFuture tasks that disable the compile buttons until they
 * finish and report through DSLog.
 */
package ralretra.editor;

import compiler.CompilerFileBuilder;
import compiler.CompilerMessage;

import ralretra.ByteCodeFrame;
import ralretra.DSLog;
import ralretra.EditorViewController;
import ralretra.InternalData;
import ralretra.editor.editorpreferences.PrefsBundle;
import ralretra.editor.editorpreferences.PrefsForm;
import ralretra.editor.fileforms.NewFileForm;
import ralretra.editor.fileforms.NewProjectAction;
import ralretra.editor.findtoolbar.SearchActions;
import ralretra.editor.findtoolbar.SearchEvent;
import ralretra.editor.menus.EditMenu;
import ralretra.editor.menus.FileMenu;
import ralretra.editor.menus.HelpMenu;
import ralretra.editor.menus.ModuleMenu;
import ralretra.editor.menus.ProjectMenu;
import ralretra.editor.tabbededitor.DocumentDeails;
import ralretra.editor.texteditor.DscriptTextEditor;
import ralretra.editor.texteditor.GotoLineWindow;
import ralretra.editor.texteditor.VersionPrompt;
import ralretra.exception.FirmwareProgramException;
import ralretra.exception.HexFormatException;
import ralretra.exception.SaveFileException;
import ralretra.exception.SerialPortDoesNotExistException;
import ralretra.exception.SerialPortTestExecption;
import ralretra.io.DSModule;
import ralretra.io.DScriptFileHandeler;
import ralretra.io.ExternalHexParser;
import ralretra.io.FirmwareUpdater;
import ralretra.io.IOMessageTypes;
import ralretra.io.InternalHexParser;
import ralretra.io.ModuleFlashInterface;
import ralretra.io.ModuleSerialPort;
import ralretra.io.VersionChecker;
import ralretra.project.FileData;
import ralretra.project.Project;
import ralretra.project.ProjectData;
import ralretra.project.ProjectFormatConvertor;
import ralretra.project.ProjectUpdateEvent;
import ralretra.texteditor.FontBundle;
import ralretra.themes.ThemeData;
import ralretra.themes.ThemeReader;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.io.FilenameUtils;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;
import org.fife.ui.rtextarea.SearchResult;
import org.json.simple.parser.ParseException;

public class EditorWindow extends EditorWindowBase implements SearchActions, EditorViewController{
    
    /**
     * Current project, or null until one loads. It is replaced by setActiveProject,
     * firstTimeLoadOfProject and the project update listener, and read by the compile, save-as,
     * new-file, properties and tab-storing actions.
     */
    public ProjectData project;
    private final FileMenu fileMenu;
    private final EditMenu editMenu;
    private final ModuleMenu moduleMenu;
    private final ProjectMenu projectMenu;
    private final HelpMenu helpMenu;
    /**
     * Follows the selected editor tab; the tab change listener resubscribes it each time the
     * selection changes.
     */
    private final ProprocessorDefineEditListener def_listener;
    /**
     * Code map from the most recent compile, set through setCodeMap and shown by the debug
     * button's ByteCodeFrame; it is null until a compile has run.
     */
    private String map;
    /**
     * Handles explorer actions, and also supplies the selected file for the new-file dialog and
     * the import action of the File menu.
     */
    private final ProjectExplorerHandle projectExplorerListener;
    /**
     * At most one new-file form is kept; doNewFileDialog disposes the earlier one before making
     * another.
     */
    NewFileForm nfm;
    ProjectPropertiesForm ppf;
    /**
     * Optional callback that InitProjectThread runs once the first project load has finished; it
     * stays null when none is given.
     */
    private WindowLoadCallback wlc = null;
    /**
     * Project file given at start-up; when set, it is loaded in place of the current project
     * stored in InternalData.
     */
    private String firstFile = null;
    
    /**
     * Menus are created and added to the menu bar before InitWorker starts, so initWindow and the
     * recent-project updates made during loading find them in place. The dev flag only decides
     * whether the debug and burn buttons get actions.
     */
    public EditorWindow(
            boolean dev,
            String firstFile, 
            WindowLoadCallback wlc){
        
        super(dev);
        if(wlc!=null)
            this.wlc = wlc;
        if(firstFile!=null)
            this.firstFile = firstFile;
        checkDebButtons(dev);
        def_listener = new ProprocessorDefineEditListener();
        fileMenu = initFileMenu();
        editMenu = initEditMenu();
        moduleMenu = initModuleMenu();
        projectMenu = initProjectMenu();
        helpMenu = initHelpMenu();

        app_menu.add(fileMenu.getComponent());
        app_menu.add(editMenu.getComponent());
        app_menu.add(moduleMenu.getComponent());
        app_menu.add(projectMenu.getComponent());
        app_menu.add(helpMenu.getComponent());
        projectExplorerListener = new ProjectExplorerHandle(this);
        // initWindow runs from here on a SwingWorker thread rather than the event thread, and the
        // rest of the window set-up continues there.
        new InitWorker().execute();
        
    }
    
    /**
     * Wires the toolbar buttons, tab callbacks and project listener, and applies theme and editor
     * style. It starts InitProjectThread last, so the first project load happens after these
     * listeners are registered.
     */
    public void initWindow(){
        initProjectExplorer();
        initCommentButtons();
        initFindButton();
        initUndoRedoButtons();
        initFileButtons();
        findToolbar.setSearchActionListener(this);
        // The event's action command carries the path of the changed project file. The current
        // project is reloaded from that path when the name key changed, or when the project read
        // from it has the current project's name. In every case where a project is loaded, the
        // explorer is refreshed with the result.
        Project.addProjectUpdateListener(e->{
            if(project==null)
                return;
            if(((ProjectUpdateEvent) e).getKey_changed().equals("name"))
                project = Project.get(
                    Paths.get(e.getActionCommand())
                    );
            ProjectData p = Project.get(
                Paths.get(e.getActionCommand())
                );
            if(project.getName().equals(p.getName())){
                project = Project.get(
                    Paths.get(e.getActionCommand())
                    );
            }    
            project_explorer.updateExplorer(project);
        });
        // On each tab switch, the symbol list and the define listener follow the newly selected
        // editor. The preprocessor line indicator gets that editor's document, but is left as it
        // was when the selected tab has no editor.
        editor_tabs.addChangeListener(e->{
            symbolList.subscribeToEditor(editor_tabs.getEditorForSelectedTab()); 
            def_listener.subscribeToEditor(editor_tabs.getEditorForSelectedTab());
            if(editor_tabs.getEditorForSelectedTab()!=null)
                PreProcessLineIdicator.setDoc(
                    editor_tabs.getEditorForSelectedTab().getDocument()
                );
        });
        // Runs when a tab asks to close, with the tab's index as the event ID. A clean tab closes
        // at once, while a dirty tab prompts first, and Cancel keeps it open.
        editor_tabs.addSaveCallback(e->{
            int index = e.getID();
            if(editor_tabs.getSaveStateForTAbAtIndex(index)){
                
                switch(checkShouldSaveFileBeforeClose(editor_tabs.getPathToFileForTabAtIndex(index))){
                    case JOptionPane.YES_OPTION:
                        
                        // saveCurrentFile saves only the selected tab, so the closing tab is
                        // selected first. checkShouldSaveFileBeforeClose has already saved all
                        // tabs when Yes is chosen. A tab whose save failed stays open with its
                        // edits.
                        editor_tabs.setSelectedIndex(index);
                        saveCurrentFile();
                        if(!editor_tabs.getSaveStateForTAbAtIndex(index))
                            editor_tabs.remove(index);
                        break;
                    case JOptionPane.NO_OPTION:
                        editor_tabs.remove(index);
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        return;
                }
            }
            else{
                editor_tabs.remove(index);    
            }
        });
        // Compile only builds the code. Compile-all also finds the module, updates its firmware
        // and uploads. Swap toggles to the previously open project.
        compile_Button.addActionListener(e->compileButtonAction());
        compileAll_button.addActionListener(e->compileAndUpload());
        swap_Button.addActionListener(l->swapProject());
        // The website field and its button are hidden and get no action here.
        website_jTextField.setVisible(false);
        setWebsite_jButton.setVisible(false);
        setColours();
        setEditorStyle();
        new InitProjectThread().execute();
        System.out.println("Window init finished.");
    }
    
    /**
     * Starts the update check on a SwingWorker and the last-port check on its own thread, so
     * neither blocks the caller.
     */
    public void postInitFunctions(){
        new UpdateChecker().execute();
        new Thread(()->checkLastKnownSerialPort()
            
        ).start();
        
    }
    
    /**
     * Switches between the current project and the one recorded as previous; both files must exist
     * and a project must be loaded. After a successful load, the old current file becomes the new
     * previous one, so pressing swap again goes back. Example: with A open and B previous, swap
     * loads B and records A.
     */
    private void swapProject(){
        InternalData d = new InternalData();
        String pp = d.getPreviousProject();
        if(pp==null)
            return;
        if(!Files.exists(Paths.get(pp)))
            return;
        if(project == null)
            return;
        String cp = project.getFile();
        if(!Files.exists(Paths.get(cp)))
            return;
        if(loadProject(pp))
            d.setPreviousProject(cp);
    }
    
    private void initCommentButtons(){
        comment_Button.addActionListener(e->editor_tabs.commentSelectedTextInActiveTab());
        uncomment_Button.addActionListener(e->editor_tabs.uncommentSelectedTextInActiveTab());
    }
    
    private void initFindButton(){
        find_Button.addActionListener(e->findToolbar.showFindAndReplaceMenu());
    }
    
    private void initUndoRedoButtons(){
        undo_button.addActionListener(e->editor_tabs.undoLastActionInSelectedTab());
        redo_button.addActionListener(e->editor_tabs.redoLastActionInSelectedTab());
    }
    
    private void initFileButtons(){
        // The action command of the event this action fires is taken as the project file to load.
        new_Button.addActionListener(new NewProjectAction(ne->loadProject(ne.getActionCommand())));
        open_Button.addActionListener(l->{
            // The open dialog starts in the user's home folder, or in the current project's root
            // when one is loaded.
            String location = System.getProperty("user.home");
            if(project!=null)
                location = project.getRootOfProject();
            new OpenProjectAction(
                location, 
                ne->loadProject(ne.getActionCommand())
            ).actionPerformed(l);
        });
        save_Button.addActionListener((ActionEvent ne)->saveCurrentFile());
    }
    
    /**
     * Debug and burn buttons get listeners only in development mode; otherwise they stay without
     * actions.
     */
    private void checkDebButtons(boolean d){
        if(d){
            debug_Button.addActionListener(e-> {
                // Shows the code map of the most recent compile, which is null if no compile has
                // run yet.
                ByteCodeFrame bf = new ByteCodeFrame(map);
                bf.setVisible(true);
            });
            burn_button.addActionListener(e->uploadDevelopmentFirmware());
        }
    }
    
    private void initProjectExplorer(){
        project_explorer.addActionListener(projectExplorerListener);
    }
    
    /**
     * The menu-driven update check passes true, so a no-updates message is shown when the version
     * is already current.
     */
    public HelpMenu initHelpMenu(){
        HelpMenu hm = new HelpMenu();
        hm.setUpdateItemAction(e->checkForUpdates(true));
        return hm;
    }
    
    private ProjectMenu initProjectMenu(){
        ProjectMenu pm = new ProjectMenu();
        pm.setCompileAction(e->compileButtonAction());
        pm.setCompileAndRunActionListener(e->{
            compileAndUpload();
        });
        pm.setProjectPrefsAction(e->displayProjectProperties());
        pm.setRecreateProjectFileAction(e->recreateProjectAction());
        return pm;
    }
    
    /**
     * Lets the user recreate the project file from the project root, and the prompt's delegate
     * loads the file it produces. An IOException from the prompt is only logged.
     */
    public void recreateProjectAction(){
        ProjectFileRecreationPrompt pfrp = new ProjectFileRecreationPrompt(project.getRootOfProject());
        pfrp.setDelegate(f->loadProject(f));
        try {
            pfrp.go();
        } catch (IOException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Builds the File menu. Every open and new action ends in loadProject or openFileInTab, and
     * two helpers add the recent-project handler and the file-type creation items before the menu
     * is returned.
     */
    private FileMenu initFileMenu(){
        FileMenu fm = new FileMenu();
        fm.setNewProjectMenuItemAction(new NewProjectAction(
                ne->loadProject(ne.getActionCommand())
            )
        );
        fm.setOpenProjectItemAction(l->{
            String location = System.getProperty("user.home");
            if(project!=null)
                location = project.getRootOfProject();
            new OpenProjectAction(
                location, 
                ne->loadProject(ne.getActionCommand())
            ).actionPerformed(l);
        });
        fm.setOpenFileItemAction(l->{
            String location = System.getProperty("user.home");
            if(project!=null)
                location = project.getRootOfProject();
            new OpenFileAction(
                location, 
                ne->openFileInTab(ne.getActionCommand())
            ).actionPerformed(l);
        });
        fm.setAddFileAction(
                e->projectExplorerListener.importFile()
        );
        fm.setSaveMenuItemAction((ActionEvent ne)->saveCurrentFile());
        fm.setSaveAllMenuItemAction(ne->saveAll());
        // The preferences form gets setEditorStyle as its callback, so saved preferences are
        // applied to the open editors.
        fm.setPrefMenuActionListener(e->{
                PrefsForm f = new PrefsForm(()->setEditorStyle());
                f.setVisible(true);
        });
        // An empty extension opens the generic new-file dialog, while the typed items in
        // initCreateFileItems preset .css, .htm, .dsi or .js.
        fm.setNewFileMenuItemAction(e->doNewFileDialog(""));
        fm.setSaveProjectAsItemAction(e-> saveProjectAs());
        fm = initRecentFileMenuAction(fm);
        return initCreateFileItems(fm);
        
    }
    
    private FileMenu initRecentFileMenuAction(FileMenu fm){
        // Each recent item's text is the project file path it stands for, so that text goes
        // straight to loadProject.
        fm.setRecentMenuItemAction((ActionEvent e)->{
            JMenuItem item = (JMenuItem) e.getSource();
            loadProject(item.getText());
        });
        return fm;
    }

    private FileMenu initCreateFileItems(FileMenu fm){
        fm.setCreaeCSS(e->doNewFileDialog(".css"));
        fm.setCreaeHTM(e->doNewFileDialog(".htm"));
        fm.setCreaeDSI(e->doNewFileDialog(".dsi"));
        fm.setCreaeJS(e->doNewFileDialog(".js"));
        return fm;
    }
    
    /**
     * A new form is made for the current project each time; an earlier one is disposed first.
     */
    public void displayProjectProperties(){
        if(ppf!=null)
            ppf.dispose();
        ppf = new ProjectPropertiesForm(project);
        ppf.setVisible(true);
        ppf.toFront();
    }
    
    /**
     * Opens a path in a tab, silently ignoring paths that cannot be parsed, do not exist or are
     * folders. Files that ImageIO can decode go to an image tab, and the rest go to a text editor.
     */
    public void openFileInTab(String file){
        // Paths.get throws InvalidPathException for a malformed string; it is caught here so that
        // paths built from stored tab lists or compiler messages just open nothing.
        try{
        if(!Files.exists(Paths.get(file)))
            return;
        }
        catch(Exception e){
            return;
        }
        if(new File(file).isDirectory()){
            return;
        }
        if(!Files.exists(Paths.get(file)))
            return;
        if(isImageFile(file))
            editor_tabs.addImageTab(file);
        else
            openAsEditor(file);
    }
    
    /**
     * After the tab is added, focus goes to the selected tab's editor, which the code takes to be
     * the new one. A read or RTF error is logged and shown in a dialog, and no tab is added.
     */
    private void openAsEditor(String file){
        try {   
            editor_tabs.addDocumentTab(
                new DocumentDeails(
                    readFile(file), //file contents
                    file //path to file
                )
            ); 
            editor_tabs.getEditorForSelectedTab().requestFocusInWindow();
        } catch (BadLocationException | IOException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error opening file " + file, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * The whole file is read with the platform charset. A file whose text contains the RTF header
     * {\rtf anywhere is read again through RTFEditorKit, so the editor gets plain text instead of
     * RTF markup.
     */
    private String readFile(String file) throws IOException, BadLocationException{
        String content = new String(Files.readAllBytes(Paths.get(file)));
        if(content.contains("{\\rtf")){
            return readRTF(file);
        }
        else{
            return content;
        }
    }
    
    /**
     * On a parse or read failure, the stored current project and current source are set to default
     * before the exception goes back to openAsEditor, which reports it.
     */
    private String readRTF(String dir) throws BadLocationException, IOException{
        try {
            RTFEditorKit rtf = new RTFEditorKit();
            Document doc = rtf.createDefaultDocument();  
            try (FileInputStream fis = new FileInputStream(dir)) {
                rtf.read(fis, doc,0);
            }
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException | IOException ex) {
            new InternalData().setCurrentProject("default");
            new InternalData().setCurrentSource("default");
            throw ex;
        } 
    }
    
    /**
     * ImageIO.read returns null when no installed reader recognises the file, so text files give
     * false. A read error is logged and the file is also treated as non-image.
     */
    private boolean isImageFile(String file){
        try {   
            if(ImageIO.read(new File(file))!=null)
               return true;   
            else   
               return false;   
        } catch (IOException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } 
        
    }
    
    /**
     * Opens one new-file form for the current project with the given extension preset. Its
     * location is the selected explorer entry when that is a folder, the selected file's parent
     * otherwise, or the project root when nothing is selected; the form reloads the explorer after
     * a file is created.
     */
    public void doNewFileDialog(String ext){
        // With no project loaded there is no folder to offer.
        if(project==null)
            return;
        if(nfm!=null)
            nfm.dispose();
        nfm = new NewFileForm(project, ext);
       
        nfm.addFileCreatedListener(e->project_explorer.loadProject(project));
        // The selected node's own file, whatever the tree's root is labelled.
        File f = projectExplorerListener.selectedFile();
        if(f==null){
            f = new File(project.getRootOfProject());
        }
        
        if(f.isDirectory())
            nfm.setFileLocation(f.toString());
        else
            nfm.setFileLocation(f.getParent());
        nfm.setVisible(true);
        
    }
    
    private EditMenu initEditMenu(){
        EditMenu em = new EditMenu();
        // The text to insert arrives as the event's action command and goes into the active tab.
        em.setInsetAction(e->
                editor_tabs.insertElementIntoActiveTab(e.getActionCommand())

        );
        em.setCommentButtonAction(e->editor_tabs.commentSelectedTextInActiveTab());
        em.setUncommentButtonAction(e->editor_tabs.uncommentSelectedTextInActiveTab());
        em.setUndoButtonAction(e->editor_tabs.undoLastActionInSelectedTab());
        em.setRedoButtonAction(e->editor_tabs.redoLastActionInSelectedTab());
        em.setFindButtonAction(e->findToolbar.showFindMenu());
        em.setFindAndReplaceButtonAction(e->findToolbar.showFindAndReplaceMenu());
        // A new go-to-line window is made each time, and the line it reports is passed to the
        // selected tab.
        em.setGotoButtonAction(e->{
            GotoLineWindow w = new GotoLineWindow(
                    (c)->editor_tabs.gotoLineInSelectedTab(c)
                                );
            w.setVisible(true);
        });
        return em;
    }
    
    /**
     * Choosing a port in the Module menu sets it on DSModule, clears the log and searches on a
     * pool thread. A port where no module answers clears the module details and logs an error. A
     * port where a module is found is stored as the last known port, for checkLastKnownSerialPort
     * at the next start.
     */
    private ModuleMenu initModuleMenu(){
        ModuleMenu mm = new ModuleMenu(
                e->{
                    DSModule.setPort(e.getActionCommand());
                    DSLog.clearLog();
                    CompletableFuture.supplyAsync(()->{
                        CompletableFuture fm = findModule();
                        try {
                            // findModule's future is awaited here, off the event thread, so the
                            // port test has finished before its result is read.
                            if(!(Boolean)fm.get())
                            {    
                                DSModule.clearModule();
                                DSLog.logMessage("Could not find a module", DSLog.MessageType.ERROR, null);
                                return false;
                            }
                        } catch (InterruptedException | ExecutionException ex) {
                            DSModule.clearModule();
                            DSLog.logMessage("Could not find a module", DSLog.MessageType.ERROR, null);
                            return false;
                        }
                        new InternalData().setLastKnownPort(DSModule.getPort()
                        );
                        return false;
                    });
                    
                }
        );
        mm.setReadConfigAction(
                e-> configRead()
        );
        mm.setWriteConfigAction(
                e->configWrite()
        );
        return mm; 
    }
    
    /**
     * Runs ModuleFlashInterface.saveFlashToFile on a pool thread and keeps no handle on the task,
     * so the menu action returns at once.
     */
    private void configRead(){
        CompletableFuture.supplyAsync(()->{
            System.out.println("Config read selected.");
            ModuleFlashInterface mfi = new ModuleFlashInterface();
            mfi.saveFlashToFile();
            
            return true;
        });
    }
    
    /**
     * Runs writeFlashFromFile on a pool thread with no handle kept; an IOException from the write
     * is only logged.
     */
    private void configWrite(){
        CompletableFuture.supplyAsync(()->{
            System.out.println("Config write selected.");
            ModuleFlashInterface mfi = new ModuleFlashInterface();
            try {
                mfi.writeFlashFromFile();
            } catch (IOException ex) {
                Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
            return true;
        });
    }
    
    /**
     * Start-up load of a project file. Unlike loadProject, it neither asks about unsaved tabs nor
     * closes tabs, and it records no previous project. The value default means no project was
     * stored, so nothing loads; a missing file shows an error, and an old-format file is converted
     * only if the user agrees.
     */
    void firstTimeLoadOfProject(String project_file){
        if(project_file.equals("default"))
            return;
        if(Files.notExists(Paths.get(project_file))){
            JOptionPane.showMessageDialog(this, "Project file " + project_file + " does not exist.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if(checkForOldStyleProject(project_file)){
            if(!convertProjectWarning()){
                return;
            }
            ProjectFormatConvertor conertor = new ProjectFormatConvertor();
            conertor.convertToNewProjectFormat(project_file);
        }
        
        // Project.get gives null when the file cannot be read as a project, and the window then
        // keeps its current project, which is null at start-up.
        ProjectData p = Project.get(Paths.get(project_file)
        );
        
        if(p==null)
            return;
        
        InternalData d = new InternalData();
        if(d.equals("default"))
            return;
        project = p;
        d.setCurrentProject(project_file);
        d.setRecentProject(project_file);
        fileMenu.updateRecentProjectsMenu(
                new InternalData().getRecentProjects()
        );
        // The explorer, title and tabs are set up only after project is assigned, because
        // reopenEditors reads the stored tab list from it.
        project_explorer.loadProject(project); 
        setTitle(project.getName()); 
        reopenEditors();
        // A ProjectPreprocessScanner is constructed for the new project, and no reference to it is
        // kept.
        new ProjectPreprocessScanner(
            project
                );
    }
    
    /**
     * Replaces the current project with the given file and returns whether that worked. The order
     * matters: the user is asked about unsaved tabs first, the old project's tabs are stored while
     * they still exist, and only then are all tabs closed. A file that cannot be made active is
     * removed from the recent-projects menu and from the stored recent list.
     */
    public boolean loadProject(String project_file){
        if(!shouldCloseProject())
            return false;
        if(project!=null)
            storeOpenEditors();

        editor_tabs.closeAll();
        if(!setActiveProject(project_file)){
            fileMenu.removeFromRecentItemsList(project_file);
            new InternalData().removeFromRecentItems(project_file);
            return false;
        }
        project_explorer.loadProject(project);
        setTitle(project.getName()); 
        reopenEditors();
        new ProjectPreprocessScanner(
            project
                );
        return true;
    }
    
    /**
     * Records the last active tab and every open tab in the project file, so reopenEditors can
     * restore them. Tabs inside the project root are stored relative to it, with the caret offset
     * after a comma, and tabs outside keep their absolute path with no offset. Example: root
     * /home/u/proj with tab /home/u/proj/src/main.dsi at caret 120 is stored as src/main.dsi,120.
     */
    private void storeOpenEditors(){
        if(project==null)
            return;
        if(editor_tabs.getTabCount()<=0)
            return;
        try {
            // URI.relativize gives the path below the project root, and returns the file's own URI
            // unchanged when it does not lie under the root.
            String lastActive =new File(project.getRootOfProject()).toURI()
                                    .relativize(
                                            new File(
                                                    editor_tabs.getPathToFileForCurrentTab())
                                            .toURI()).getPath();
            Project.setLastActiveEditor(
                    project, 
                    lastActive
                    );
        } catch (IOException | URISyntaxException | ParseException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Unable to storetabs for reopenig later");
        }
        catch(NullPointerException ex){
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        String[] editors = editor_tabs.getOpenTabs();
        // Caret positions come in the same order as the tab paths, so pos[index] belongs to
        // editors[index].
        int[] pos = editor_tabs.getOpenCursorPositions();
        for(int index = 0; index < editors.length;index++){
            try {
                if(isSubDirectory(new File(project.getRootOfProject()), new File(editors[index])))
                    editors[index] = 
                            new File(project.getRootOfProject()).toURI()
                                    .relativize(
                                            new File(editors[index])
                                            .toURI()).getPath()
                                    +","
                                    + pos[index];
            } catch (IOException ex) {
                // the entry keeps its absolute path
            }
        } 
        try {
            Project.setLastOpenEditors(
                    project, 
                    editors
                    );
        } catch (IOException | ParseException | URISyntaxException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Unable to storetabs for reopenig later");
        }
        catch(NullPointerException ex){
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns true when child is base or lies anywhere beneath it; both are made canonical first,
     * so dot segments and links are resolved. Example: base /a/b with child /a/b/c/d.txt climbs
     * /a/b/c/d.txt, /a/b/c and /a/b, and returns true. Child /a/bc/x climbs /a/bc/x, /a/bc, /a and
     * /, and returns false.
     */
    public boolean isSubDirectory(File base, File child) throws IOException{
      base = base.getCanonicalFile();
      child = child.getCanonicalFile();

      File parentFile = child;
      while (parentFile != null) {
        if (base.equals(parentFile)) {
          return true;
        }
        parentFile = parentFile.getParentFile();
      }
      return false;
    }
    
    /**
     * Reopens the tabs recorded by storeOpenEditors, restores each caret, then selects the stored
     * active file. Only entries containing a comma are reopened, so the absolute entries written
     * for files outside the project are skipped. The offset is the text after the last comma, so a
     * name that contains commas still splits correctly: a,b.dsi,42 opens a,b.dsi at offset 42.
     */
    private void reopenEditors(){
        if(project==null)
            return;
        List<String> editors = project.getEditors();
        if(editors.isEmpty())
            return;
        int p;
        for(String s: editors){
            if(s.contains(",")){
                openFileInTab(project.getRootOfProject()+s.substring(0,s.lastIndexOf(',')));
                // The caret is only set when the selected tab has a text editor.
                if(editor_tabs.getEditorForSelectedTab()!=null){
                    p = Integer.parseInt(
                            s.substring(
                                s.lastIndexOf(",")+1,
                                s.length()
                            )
                        );
                    // A negative offset becomes 0. An offset past the document end makes
                    // setCaretPosition throw IllegalArgumentException, which is logged, and the
                    // tab stays open.
                    if (p<0) 
                        p=0;
                    try{
                        editor_tabs.getEditorForSelectedTab().setCaretPosition(p);
                    }
                    catch(IllegalArgumentException ex){
                        Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
           
        }   
        // The active entry is joined to the root as stored; a path that does not exist or cannot
        // be parsed leaves the selection on the last reopened tab.
        if(project.getActive()==null)
            return;
        String act = project.getRootOfProject()+project.getActive();
        if(act==null)
            return;
        try{
            if(!Files.exists(Paths.get(act)))
                return;
        }
        catch(InvalidPathException ex){
            return;
        }
        editor_tabs.gotoThisFilesTab(act);
    }
    
    /**
     * Makes the file the current project without touching the tabs or the explorer, which
     * loadProject handles. Before switching, it records the old project's file as previous for
     * swapProject, then stores the new file as current and recent and refreshes the recent menu.
     * It returns false, with project unchanged, when conversion is declined or Project.get gives
     * null.
     */
    public boolean setActiveProject(String project_file){
        if(checkForOldStyleProject(project_file)){
            if(!convertProjectWarning()){
                return false;
            }
            ProjectFormatConvertor conertor = new ProjectFormatConvertor();
            conertor.convertToNewProjectFormat(project_file);
        }
        ProjectData p = Project.get(Paths.get(project_file)
        );
        
        if(p==null)
            return false;
        
        InternalData d = new InternalData(); 
        if(project!=null)
            d.setPreviousProject(project.getFile());
        project = p;
        d.setCurrentProject(project_file);
        d.setRecentProject(project_file);
        
        fileMenu.updateRecentProjectsMenu(
                new InternalData().getRecentProjects()
        );
        return true;
    }
    
    /**
     * A project file counts as old format when its text contains the <dScript> tag anywhere. A
     * null, missing or unreadable file counts as new format, and a read error is also shown in a
     * dialog.
     */
    private boolean checkForOldStyleProject(String file){
        if(file==null)
            return false;
        if(Files.notExists(Paths.get(file)))
            return false;
        
        String content;
        try {
            content = new String(Files.readAllBytes(Paths.get(file)));
        } catch (IOException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Error opening project file " + file, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(content.contains("<dScript>"))
            return true;
        else
            return false;
        
    }
    
    /**
     * Only Yes allows conversion; No, Cancel and closing the dialog all refuse it.
     */
    private boolean convertProjectWarning(){
        int option = JOptionPane.showConfirmDialog(null,
                "The project you wish to open is from a previous dScript version, convert this project to the new"
                        + "version? this process can not be undone!", "ChangeProject", JOptionPane.YES_NO_CANCEL_OPTION, 
                JOptionPane.PLAIN_MESSAGE);
        switch(option)
        {
            case JOptionPane.YES_OPTION:
                return true;
            case JOptionPane.NO_OPTION:
            case JOptionPane.CANCEL_OPTION:
            default:    
                return false;
        } 
        
    }
    
    /**
     * Yes and No from checkIfSaveIsNeededBeforeClose both let the project close, and with Yes the
     * tabs have already been saved. Cancel, including a failed save that was turned into Cancel,
     * keeps the project open.
     */
    private boolean shouldCloseProject(){
        switch(checkIfSaveIsNeededBeforeClose()){
            case JOptionPane.YES_OPTION:
            case JOptionPane.NO_OPTION:
                return true;
            case JOptionPane.CANCEL_OPTION:
            default:
                return false;
        }
    }
    
    /**
     * Writes only the selected tab, and only when it has unsaved changes. On failure, an error
     * dialog is shown and the unsaved mark stays; the tab-close callback checks that mark to keep
     * the tab open.
     */
    private void saveCurrentFile(){
        if(editor_tabs.getTabCount() > 0 && editor_tabs.getSaveStaeForSelectedTab()){
           DScriptFileHandeler sfh = new DScriptFileHandeler();
            try {   
                sfh.saveDocumentToFile(editor_tabs.getTextFromSelectedTab(), editor_tabs.getPathToFileForCurrentTab());
            } catch (SaveFileException ex) {
                displayError("Error saving file - "+editor_tabs.getPathToFileForCurrentTab()+"\n");
                return;
            }
            editor_tabs.clearSaveIndicatorForThisTab(); 
        }
            
        
    }
    
    /**
     * Saves every dirty tab in order, clearing each mark after its write. The first failure shows
     * an error and stops, so later dirty tabs stay unsaved and still marked, and
     * checkIfSaveIsNeededBeforeClose relies on those marks.
     */
    private void saveAll(){
        if(editor_tabs.getTabCount() <=0)
            return;   
        DScriptFileHandeler sfh = new DScriptFileHandeler();
        int tabs = editor_tabs.getTabCount();
        for(int index = 0; index < tabs; index++){
            if(editor_tabs.getSaveStateForTAbAtIndex(index)){
                try {  
                    sfh.saveDocumentToFile(editor_tabs.getTextForTabAtIndex(index), editor_tabs.getPathToFileForTabAtIndex(index));
                } catch (SaveFileException ex) {
                    displayError("Error saving file - "+editor_tabs.getPathToFileForTabAtIndex(index) + "\n");
                    return;
                }
                editor_tabs.clearSaveIndicatorForTabAtIndex(index); 
            }
        }
            
    }
    
    /**
     * The chosen path is split into its folder, including the trailing separator, and its last
     * name: /home/u/copies/Proj gives /home/u/copies/ and Proj. Project.copyProject copies the
     * current project there and returns the new project file, which the user may then switch to.
     */
    private void saveProjectAs(){
        JFileChooser chooser = new JFileChooser(System.getProperty("user.home"));
        int ch = chooser.showSaveDialog(this);
        
        switch(ch){
            case JFileChooser.APPROVE_OPTION:
                try {
                    String new_project = Project.copyProject(
                            FilenameUtils.getFullPath(
                                    chooser.getSelectedFile().toString()), 
                                    FilenameUtils.getName(chooser.getSelectedFile().toString()), 
                            project
                    );
                    askToChangeProject(new_project);
                } catch (IOException ex) {
                    Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "Error copying project to new location, check you have permission to"
                            + " write to the location specified");
                }
                return;
            case JFileChooser.CANCEL_OPTION:
                return;
        }
            
    }
    
    private void askToChangeProject(String file){
        int ch = JOptionPane.showConfirmDialog(this, 
                "Switch to created project", 
                "Switch project?", 
                JOptionPane.YES_NO_OPTION
        );
        switch(ch){
            // Yes loads the copy and then falls through to the return; No or closing the dialog
            // does nothing.
            case JOptionPane.YES_OPTION:
                loadProject(file);
            case JOptionPane.NO_OPTION:
                return;
            default:
        }
    }
    
    public void closeTab(String tab){
        editor_tabs.closeFileIfOpen(tab);
    }
    
    /**
     * Saving before a compile is a preference. When it is on, all dirty tabs are written first,
     * since the compile reads the source files from disk by path.
     */
    private void checkForsaveOnCompile(){
        PrefsBundle p = new PrefsBundle();
        if(p.saveOnCompile)
            saveAll();
    }
    
    /**
     * Builds the source text on the calling thread, then compiles on a pool thread with the
     * compile buttons disabled. Both the success path and the exception path re-enable them. An
     * empty build result means there is nothing to compile, and the buttons are never touched.
     */
    public void compileButtonAction(){
        checkForsaveOnCompile();
        String code = buildCompilerCode();
        if(code.equals(""))
            return;
        setcompileTimeButtonAccess(false);
        CompletableFuture.supplyAsync(()->{
            // The web directory is the project root joined with the project's web folder setting,
            // and is passed to the compiler with the code.
            String web = project.getRootOfProject()+project.getWebDir();
            compiler.Compiler c = compileSource(code, web);
            if(c.hasCompileSuceeded())
                return true;
            else
                return false;
        }).thenAccept(s->{
            setcompileTimeButtonAccess(true);
        }).exceptionally(ex->{
            setcompileTimeButtonAccess(true);
            return null;
        });
    }
    
    /**
     * Compiles for the module ID currently held by DSModule, forwarding each compiler message to
     * dealWithCompilerErrors, and keeps the resulting code map for the debug view. It returns the
     * compiler so callers can check success and read its results.
     */
    private compiler.Compiler compileSource(String code, String web){
        compiler.Compiler comp = new compiler.Compiler();
        DSLog.logInfo("Compiling...");
        comp.addListener(compilerMessage -> dealWithCompilerErrors(compilerMessage));
        comp.compileAll(code,web, DSModule.getId()); 
        setCodeMap(comp.getMap());
        return comp;
    }
    
    
    /**
     * The message type picks the log level: -5 and -2 are warnings, -4 and -3 are errors, -1 and
     * unknown types are info, and 0 is OK. Types -5, -4, -2 and -1 also open the named file under
     * the project root. All work is posted to the event thread, since messages may come from the
     * pool thread running the compile.
     */
    private void dealWithCompilerErrors(CompilerMessage compilerMessage){
        // messages tied to a source line also open that file at the line
        switch(compilerMessage.getMessageType()){
            case -5:   
                SwingUtilities.invokeLater(()->{
                    DSLog.logMessage(
                    compilerMessage.getMessage(), 
                    DSLog.MessageType.WARNING, 
                    null
                    );
                    openFileInTab(project.getRootOfProject()+ compilerMessage.getFileName());
                    editor_tabs.getEditorForSelectedTab().requestFocus();
                    editor_tabs.getEditorForSelectedTab().gotoLine(compilerMessage.getLineNumber()); 
                });  
                break;
            case -4: 
                SwingUtilities.invokeLater(()->{
                    DSLog.logMessage(
                            compilerMessage.getMessage(), 
                            DSLog.MessageType.ERROR, 
                            null
                    );
                    openFileInTab(project.getRootOfProject()+ compilerMessage.getFileName());
                    editor_tabs.getEditorForSelectedTab().requestFocus();
                    editor_tabs.getEditorForSelectedTab().gotoLine(compilerMessage.getLineNumber()); 
                });
                break;     
            case -3: 
                SwingUtilities.invokeLater(()->{
                    DSLog.logMessage(
                            compilerMessage.getMessage(), 
                            DSLog.MessageType.ERROR, 
                            null
                    );
                });
                break;
            case -2:   
                SwingUtilities.invokeLater(()->{
                    DSLog.logMessage(
                    compilerMessage.getMessage(), 
                    DSLog.MessageType.WARNING, 
                    null
                    );
                    openFileInTab(project.getRootOfProject()+ compilerMessage.getFileName());
                    editor_tabs.getEditorForSelectedTab().requestFocus();
                    editor_tabs.getEditorForSelectedTab().gotoLine(compilerMessage.getLineNumber()); 
                });  
                break; 
            case -1:   
                SwingUtilities.invokeLater(()->{
                    DSLog.logMessage(
                    compilerMessage.getMessage(), 
                    DSLog.MessageType.INFO, 
                    null
                    );
                    openFileInTab(project.getRootOfProject()+ compilerMessage.getFileName());
                    editor_tabs.getEditorForSelectedTab().requestFocus();
                    editor_tabs.getEditorForSelectedTab().gotoLine(compilerMessage.getLineNumber()); 
                });  
                break;
            case 0: 
                SwingUtilities.invokeLater(()->{
                    DSLog.logMessage(
                            compilerMessage.getMessage(), 
                            DSLog.MessageType.OK, 
                            null
                    );
                });
                break;
            default: 
                SwingUtilities.invokeLater(()->{
                    DSLog.logMessage(
                    compilerMessage.getMessage(), 
                    DSLog.MessageType.INFO, 
                    null
                    );
                });
        }
    }
    
    /**
     * Collects the project's source files whose compile flag is set, in project order, as root
     * plus separator plus name, and passes them to CompilerFileBuilder for the combined code.
     * Example: root /p with main.dsi marked and lib.dsi unmarked yields only /p/main.dsi. With no
     * marked files, the log is cleared and an error logged; a builder exception is logged. Both
     * cases return the empty string, which callers treat as stop.
     */
    private String buildCompilerCode(){
        CompilerFileBuilder file;
        List<String> file_list = new ArrayList<>();
        for(FileData s: project.getSourceFiles()) {
            if (s.getCompile()) {
                file_list.add(project.getRootOfProject() + File.separator + s.getName());
            }
        }
        if (file_list.isEmpty()) {
            DSLog.clearLog();
            DSLog.logError("No files are marked for compilation");
            return "";
        }
        // The list is copied into an array because CompilerFileBuilder takes a String array.
        String[] files = new String[file_list.size()];
        int x = 0;
        for(String s : file_list){
            files[x++] = s;
        }
        try {
            file = new CompilerFileBuilder(files);
            return file.getCode();
        } catch (Exception ex) {
           Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
           return "";
        }
    }
    
    /**
     * Build and run: the code is built first, then a chain on pool threads finds the module,
     * updates its firmware if needed, compiles and uploads. Each step returns false to skip the
     * later ones, and every exit re-enables the compile buttons. Upload happens only when
     * compiling succeeded with an error level of zero or more; a failed compile still ends the
     * chain with true.
     */
    private void compileAndUpload(){
        checkForsaveOnCompile();
        String code = buildCompilerCode();
        if(code.equals(""))
            return;
        // One FirmwareUpdater serves both the firmware update and the program upload, and sends
        // its messages to the log.
        FirmwareUpdater fu = new FirmwareUpdater((message, type, extras)
                ->{handleFirmwareUpdateMessages(message, type, extras);});
        setcompileTimeButtonAccess(false);
        CompletableFuture.supplyAsync(()->{
            DSLog.logInfo("Searching for module to upload to...");
            return findModuleOnCompile();
        })
        .thenApply(found->{
           if(!found){
               setcompileTimeButtonAccess(true);   
               return false;
           }
           return updateFirmware(fu);
        })
        .thenApply(updated->{
            if(!updated){
                setcompileTimeButtonAccess(true);   
                return false;
            }
            String web = project.getRootOfProject()+project.getWebDir();
            compiler.Compiler com = compileSource(code,web);
            if(com.hasCompileSuceeded())
                if(com.getErrLevel()>=0){
                    try {
                        // The compiled web data and program code are sent to the module together
                        // with their sizes.
                        fu.uploadToModule(
                                com.getWeb(), 
                                com.getWebSize(), 
                                com.getPCode(), 
                                com.getProgSize());
                    } catch (FirmwareProgramException ex) {
                        DSLog.logMessage(
                            ex.getProgram_error(), 
                            DSLog.MessageType.ERROR, 
                            null
                        );
                        setcompileTimeButtonAccess(true);   
                        return false;
                    }
                } 

            setcompileTimeButtonAccess(true);   
            return true;
        })
        .exceptionally(e->{
            setcompileTimeButtonAccess(true);   
            DSLog.logError(e.getMessage());
            return null;
        });
    }
    
    /**
     * Blocks the calling pool thread until findModule finishes. A false result, or a wait that is
     * interrupted or fails, is logged as a cancelled build and returns false.
     */
    private boolean findModuleOnCompile(){
        CompletableFuture fm = findModule();
        try {
            if((Boolean)fm.get())
                return true;
            else{
                DSLog.logMessage(
                        "Could not find a module to upload code to, Build and run"
                                + " canceled", 
                        DSLog.MessageType.ERROR, 
                        null
                );
                return false;
            }
                
        } catch (InterruptedException | ExecutionException ex) {
            DSLog.logMessage(
                    "Could not find a module to upload code to, Build and run"
                            + " canceled", 
                    DSLog.MessageType.ERROR, 
                    null
            );
            return false;
        }  
    }
    
    /**
     * Development-only burn: once a module is found, the hex records from ExternalHexParser are
     * burned with the updater. A program error logs the updater's own message, while a hex format
     * or read error logs a generic one. The buttons are re-enabled on every path.
     */
    private void uploadDevelopmentFirmware(){
        FirmwareUpdater fu = new FirmwareUpdater((message, type, extras)
                ->{handleFirmwareUpdateMessages(message, type, extras);});
        DSLog.clearLog();
        setcompileTimeButtonAccess(false);
        CompletableFuture.supplyAsync(()->{
            DSLog.logInfo("Searching for module to upload to...");
            return findModuleOnCompile();
        })
        .thenApply(s->{
            if(s){
                try{
                    ExternalHexParser hfh = new ExternalHexParser();
                    fu.burnHex(hfh.getCodes());
                }
                catch(FirmwareProgramException ex){
                    Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                    DSLog.logInfo(ex.getProgram_error());
                    setcompileTimeButtonAccess(true); 
                    return false;
                }
                catch(HexFormatException | IOException ex){
                    Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                    DSLog.logInfo("Error uploading firmware");
                    setcompileTimeButtonAccess(true); 
                    return false;
                }
            }
            setcompileTimeButtonAccess(true); 
            return s;
        });
    }
    
    /**
     * Picks the firmware image for the connected module by its ID; an unknown ID is logged and
     * returns false. If the module's high and low version bytes equal the stored version bytes, no
     * update runs and the result is true. Otherwise the image is written, the module is searched
     * for again, and the result is whether it was found; a failed write or interrupted search
     * gives false.
     */
    private boolean updateFirmware(FirmwareUpdater fu){
        InternalHexParser hfh;
        switch(DSModule.getId()){
            case 30:
                hfh = new InternalHexParser("ds3484");
                break;
            case 31:
                hfh = new InternalHexParser("ds1242");
                break;
            case 32:
                hfh = new InternalHexParser("ds2242");
                break;
            case 34:
                hfh = new InternalHexParser("ds2824");
                break;
            case 35:
                hfh = new InternalHexParser("ds378");
                break;
            case 36:
                hfh = new InternalHexParser("tcp184");
                break;
            case 42:
                hfh = new InternalHexParser("ds2832");
                break;
            case 47:
                hfh = new InternalHexParser("ds2408");
                break;
            default: 
                DSLog.logInfo("The ID of the module connected is not known.");
                
                return false;
        }
        // vb[0] is compared with the module's high byte and vb[1] with its low byte, so the stored
        // version must give at least two bytes.
        byte[] vb = new InternalData().getVersionAsBytes();
        if(DSModule.getV_high()==vb[0] &&  DSModule.getV_low()==vb[1])
            return true;
        try {
            fu.updateSystemFirmware(hfh.getCodes());
            CompletableFuture fm = findModule();
            try {
                if((Boolean)fm.get())
                    return true;
                else{
                    DSLog.logMessage(
                            "Could not find a module to upload code to, Build and run"
                                    + " canceled", 
                            DSLog.MessageType.ERROR, 
                            null
                    );
                    return false;
                }

            } catch (InterruptedException | ExecutionException ex) {
                // the search was interrupted; report failure below
            }
        } catch (FirmwareProgramException ex) {
            DSLog.logInfo(ex.getProgram_error());
            return false;
        }
        return false;
    }
    
    /**
     * Maps updater message types one to one onto log types. Only the new and update progress kinds
     * pass the extras map on, end and cancel send null, and unknown kinds are logged as info.
     */
    private void handleFirmwareUpdateMessages(String message, IOMessageTypes.IOMessage type, HashMap extras){
        switch(type){
            case INFO:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.INFO, 
                        null
                );
                break;
            case WARNING:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.WARNING, 
                        null
                );
                break;
            case ERROR:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.ERROR, 
                        null
                );
                break;
            case DONE:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.OK, 
                        null
                );
                break;
            case PROGRESS_NEW:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.PROGRESS_NEW, 
                        extras
                );
                break;
            case PROGRESS_UPDATE:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.PROGRESS_UPDATE, 
                        extras
                );
                break;
            case PROGRESS_END:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.PROGRESS_END, 
                        null
                );
                break;
            case PROGRESS_CANCEL:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.PROGRESS_CANCEL, 
                        null
                );
                break;
            default:
                DSLog.logMessage(
                        message, 
                        DSLog.MessageType.INFO, 
                        null
                );
                break;
                
        }
    }
    
    private void displayError(String msg){
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Reads the saved preferences and applies the font, toolbar visibility and per-editor settings
     * to every tab open now, skipping tabs without a text editor. A caret blink rate of 0 stops
     * blinking; otherwise the caret blinks every 500 ms.
     */
    private void setEditorStyle(){
        System.out.println("Setting editor font");
        PrefsBundle p = new PrefsBundle();
        FontBundle bundle = new FontBundle(p.font_name, p.font_size);
        symbolList.setFont(bundle.getPlane());
        log_TextArea.setFont(bundle.getPlane());
        editor_tabs.setFontForAllEditors(bundle);
        if(p.showTools)
            jToolBar1.setVisible(true);
        else
            jToolBar1.setVisible(false);
        int tabs =  editor_tabs.getTabCount();
        for(int x=0; x<tabs; x++){
            DscriptTextEditor ed = editor_tabs.getEditorForTabAtIndex(x);
            if(ed!=null){
                ed.setHighlightCurrentLine(p.highlighLine);
                ed.setEOLMarkersVisible(p.showLineEnds);
                if(p.blink==false)
                    ed.getCaret().setBlinkRate(0);
                else
                    ed.getCaret().setBlinkRate(500);
                ed.setMarginLineEnabled(p.marginLine);
                ed.setCodeFoldingEnabled(p.folding); //Code folding
                ed.setCaretStyle(p.caratStyle);
                editor_tabs.getScrollForTabAtIndex(x).setLineNumbersEnabled(p.lineNumbers);
            }
            
        }           
    }
    
    /**
     * Applies the saved theme on the event thread. If the theme cannot be read or parsed, the
     * error is logged and the colours stay as they were. The explorer tree also takes the window's
     * font.
     */
    private void setColours(){
        SwingUtilities.invokeLater(()->{
            ThemeData td = null;
            PrefsBundle p = new PrefsBundle();
            try {
                td = ThemeReader.getTheme(p.themeName);
            } catch (IOException | ParseException ex) {
                Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            log_TextArea.setBackground(td.getEditor_background());
            setBackground(td.getGui_background());
            DSLog.setColours();
            project_explorer.project_tree.setBackground(td.getEditor_background());
            project_explorer.project_tree.setForeground(td.getGui_text());
            project_explorer.project_tree.setFont(font);
        });
    }
    
    /**
     * Restores the port stored from the last successful search. An empty stored port skips the
     * search and just shows the module text. Otherwise findModule runs, and if no module answers,
     * the module details are cleared and an error is logged.
     */
    private void checkLastKnownSerialPort(){
        DSModule.setPort(new InternalData().getLastKnownPort());
        if(DSModule.getPort().equals("")){
            module_TextField.setText(DSModule.getIDString());
            return;
        }   
        CompletableFuture.supplyAsync(()->{
                CompletableFuture fm = findModule();
                try {
                    if(!(Boolean)fm.get())
                    {    
                        DSModule.clearModule();
                        module_TextField.setText(DSModule.getIDString());
                        DSLog.logMessage("Could not find a module", DSLog.MessageType.ERROR, null);
                        return true;
                    }
                } catch (InterruptedException | ExecutionException ex) {
                    DSModule.clearModule();
                    module_TextField.setText(DSModule.getIDString());
                    DSLog.logMessage("Could not find a module", DSLog.MessageType.ERROR, null);
                    return false;
                }
                return false;
            });
    }
    
    /**
     * Compares the stored version with the latest one from VersionChecker and, when out of date,
     * shows a prompt with the new version and its changes. With noUpdateDisplay true, as from the
     * Help menu, it also reports when nothing is new; the start-up check passes false. Read errors
     * are only logged.
     */
    private void checkForUpdates(boolean noUpdateDisplay){
        VersionChecker vc = new VersionChecker();
        String d = new InternalData().version;
        try {
            if(vc.checkIfIsOutOfDate(d)){
                VersionPrompt vp = new VersionPrompt(d, vc.getVersion(), vc.getChanges());
                vp.setVisible(true);
            }   
            else
                if(noUpdateDisplay)
                    JOptionPane.showMessageDialog(null, "No updates available", "Updates", JOptionPane.PLAIN_MESSAGE);
        } catch (IOException ex) {
            Logger.getLogger(EditorWindow.class.getName()).log(Level.SEVERE, null, ex);
            
        }
    } 
 
    /**
     * Supplies the selected tab's selected text to the find toolbar.
     */
    @Override
    public String getSelectedSearchText() {
        return editor_tabs.getSelectedTextInSelectedTab();
    }

    /**
     * Runs find toolbar requests on the selected editor through the RTextArea SearchEngine. Find
     * and other unlisted types take the default branch, and a miss there or in replace triggers
     * the look and feel's error feedback. Replace-all shows how many occurrences changed, and
     * close returns focus to the editor.
     */
    @Override
    public void searchEvent(SearchEvent e) {
        
	SearchEvent.Type type = e.getType();
	SearchContext context = e.getContext();
        DscriptTextEditor editor = editor_tabs.getEditorForSelectedTab();
	SearchResult result;

	switch (type) {
            default:
                result = SearchEngine.find(editor, context);
                if (!result.wasFound())
                    UIManager.getLookAndFeel().provideErrorFeedback(editor);
                break;
            case REPLACE:
                result = SearchEngine.replace(editor, context);
                if (!result.wasFound())
                    UIManager.getLookAndFeel().provideErrorFeedback(editor);
                break;
            case REPLACE_ALL:
                result = SearchEngine.replaceAll(editor, context);
                JOptionPane.showMessageDialog(null, result.getCount() +
                        " occurrences replaced.");
                break;
            case CLOSE:
                editor.requestFocusInWindow();
                break;
        }
    }
    
    /**
     * Asks about the one closing file, but Yes saves every dirty tab through saveAll. Closing the
     * dialog returns CANCEL_OPTION, so the tab stays open.
     */
    public int checkShouldSaveFileBeforeClose(String file){
        int option = JOptionPane.showConfirmDialog(null,
                "This file has unsaved changes, do you wish to save before closing it?", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, 
                JOptionPane.PLAIN_MESSAGE);
        switch(option)
        {
            case JOptionPane.YES_OPTION:
                
                saveAll();
                return option;
            case JOptionPane.NO_OPTION:
            case JOptionPane.CANCEL_OPTION:
                return option;
            default:    
                return JOptionPane.CANCEL_OPTION;
            } 
    }
    
    /**
     * Asks once, at the first dirty tab, whether to save all tabs, and closing the dialog counts
     * as Cancel. When no tab is dirty it returns NO_OPTION, so callers go ahead without a prompt.
     */
    @Override
    public int checkIfSaveIsNeededBeforeClose(){
        int tabs =  editor_tabs.getTabCount();
        for(int index = 0; index < tabs; index++){
            if(editor_tabs.getSaveStateForTAbAtIndex(index)){
                int option = JOptionPane.showConfirmDialog(null,
                        "Some documents have unsaved changes, do you wish to save before exiting?", "Save Changes", 
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE
                );
                switch(option)
                {
                    case JOptionPane.YES_OPTION:
                        saveAll();
                        // A save that failed cancels, so its edits are not closed away.
                        for(int t = 0; t < editor_tabs.getTabCount(); t++)
                            if(editor_tabs.getSaveStateForTAbAtIndex(t))
                                return JOptionPane.CANCEL_OPTION;
                        return option;
                    case JOptionPane.NO_OPTION:
                    case JOptionPane.CANCEL_OPTION:
                        return option;
                    default:    
                        return JOptionPane.CANCEL_OPTION;
                } 
            }
        }
        return JOptionPane.NO_OPTION;
    }

    /**
     * Adds the item to the stored recent list and rebuilds the menu from that stored list, so the
     * menu order follows InternalData.
     */
    @Override
    public void addRecentItem(String item) {
        InternalData d = new InternalData();
        d.setRecentProject(item);
        fileMenu.updateRecentProjectsMenu(
                new InternalData().getRecentProjects()
        );    
    }

    @Override
    public void gotoEditorLine(long ln) {
    }
    
    @Override
    public void setCodeMap(String map){
        this.map = map;
    }
    
    /**
     * Also switches serial access in the Module menu, so port actions there are off while a
     * compile or upload has the buttons disabled.
     */
    @Override
    public void setcompileTimeButtonAccess(boolean state){
        compileAll_button.setEnabled(state);
        compile_Button.setEnabled(state);
        moduleMenu.setSerialAccess(state);
    }

    /**
     * Shows Searching... at once, then on a pool thread checks that DSModule's port exists and
     * tests it with a ModuleSerialPort whose messages go to the log. A missing port or a failed
     * test clears the module and resolves false, and success resolves true. On every path, the
     * module field then shows DSModule's ID string.
     */
    @Override
    public CompletableFuture findModule() {
        module_TextField.setText("Searching...");
        CompletableFuture<Boolean> fp = CompletableFuture.supplyAsync(()->{
            ModuleSerialPort msp = new ModuleSerialPort(
                (message, type, extras)->{
                    switch(type){
                        case INFO:
                                DSLog.logMessage(
                                    message, 
                                    DSLog.MessageType.INFO, 
                                    null
                            );
                            break;
                        case WARNING:
                                DSLog.logMessage(
                                    message, 
                                    DSLog.MessageType.WARNING, 
                                    null
                            );
                            break;
                        case ERROR:
                                DSLog.logMessage(
                                    message, 
                                    DSLog.MessageType.ERROR, 
                                    null
                            );
                            break;
                        case DONE:

                                DSLog.logMessage(
                                    message, 
                                    DSLog.MessageType.OK, 
                                    null
                            );
                            break;
                        default:

                                DSLog.logMessage(
                                    message, 
                                    DSLog.MessageType.INFO, 
                                    null);
                            break;
                    }
                }
            );
            try {
                msp.checkPortExists();
            } catch (SerialPortDoesNotExistException ex) {
                DSModule.clearModule();
                module_TextField.setText(DSModule.getIDString());
                return false;
            }
            try {
                msp.testPort();
            } catch (SerialPortTestExecption ex) {
               DSModule.clearModule();
               module_TextField.setText(DSModule.getIDString());
               return false;
            }
            module_TextField.setText(DSModule.getIDString());
            return true;
        });
        return fp;
    }
    
    /**
     * When the window closes, the current project's open tabs are stored so reopenEditors can
     * restore them on the next load.
     */
    @Override
    void editorClosing() {
        if(project!=null)
            storeOpenEditors();
        
    }
    
    /**
     * Changes only the File menu's recent entry from the old text to the new one.
     */
    public void replaceInRecentItems(String oldItem, String newItem){
        fileMenu.changeItemInRecentItemsList(oldItem, newItem);
    }
    
    /**
     * After a file is renamed, a tab open on the old path is closed and the new path opened in its
     * place, on the event thread; a file with no open tab is ignored.
     */
    public void renameTab(String o, String n){
        SwingUtilities.invokeLater(()->{
            if(editor_tabs.isFileAlreadyOpen(o)){
                editor_tabs.closeFileIfOpen(o);
                openFileInTab(n);
            }
        });
    }
    
    /**
     * Lets the creator learn when the first project load has finished; InitProjectThread calls it
     * once.
     */
    public interface WindowLoadCallback{
        void windowDidLoad();
    }
    
    /**
     * Start-up update check. It does nothing when the updates preference is off, and it never
     * shows the no-updates message.
     */
    class UpdateChecker extends SwingWorker<String,Object>{
        @Override
        public String doInBackground(){
            PrefsBundle p = new PrefsBundle();
            if(!p.updates)
                return "";
            System.out.println("Checking for updates.");
            checkForUpdates(false);
            return "";
        }
    }
    
    /**
     * Loads the start-up project off the event thread, preferring the file given to the
     * constructor over the stored current project. It then calls the load callback even if no
     * project loaded.
     */
    class InitProjectThread extends SwingWorker<String,Object>{
        @Override
        public String doInBackground(){
            System.out.println("Init last project.");
            if(firstFile!=null){
                firstTimeLoadOfProject(firstFile);
            }
            else
                firstTimeLoadOfProject(new InternalData().getCurrentProject());
            if(wlc!=null)
                wlc.windowDidLoad();
            return "";
        }
    }
    
    /**
     * Runs initWindow in the background; the constructor starts it as its last step.
     */
    class InitWorker extends SwingWorker<String,Object>{
        @Override
        public String doInBackground(){
            System.out.println("Init the base window features.");
            initWindow();
            return "";
        }
    }

}
