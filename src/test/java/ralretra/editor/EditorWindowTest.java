/*
 * Drives the editor's project jobs through one real editor window. The jobs covered are loading,
 * swapping, creating, renaming and saving projects, opening and adding files, changing compile
 * flags and building. The window is opened once on project alpha and reused by every test. Before
 * each test, a new copy of alpha's folder is loaded, so a test changes only its own copy on disk.
 * Dialogs are answered ahead of time through TestSupport, and Swing calls run on the event thread
 * through edt. Each result is read back from the tree, the tabs, the log or the project file on
 * disk.
 */
package ralretra.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ralretra.TestSupport.click;
import static ralretra.TestSupport.edt;
import static ralretra.TestSupport.find;
import static ralretra.TestSupport.findAll;
import static ralretra.TestSupport.waitFor;

import ralretra.InternalData;
import ralretra.TestSupport;
import ralretra.editor.fileforms.NewProjectAction;
import ralretra.editor.texteditor.DscriptTextEditor;
import ralretra.project.FileData;
import ralretra.project.Project;
import ralretra.project.ProjectData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project jobs of the editor window, run through the window itself.
 */
class EditorWindowTest {

    /**
     * Being static, one temporary folder serves the whole class; it holds both templates and every
     * per-test copy.
     */
    @TempDir
    static Path work;

    /**
     * Opened once in startWithAProject and closed in close; each test reaches it with a different
     * project loaded by loadAlpha.
     */
    static EditorWindow window;
    static ProjectExplorerHandle handle;
    /**
     * Only its parent folder is copied before each test, so no test writes into this template.
     */
    static Path alpha;
    static Path beta;

    @BeforeAll
    static void startWithAProject() throws Exception {
        alpha = TestSupport.project(work.resolve("alpha"), "alpha", "/web",
                "a.dsi", "thread main()\n  x = 1\nendthread\n", "b.dsi", "function f()\nendfunction\n");
        // The web folder and its page are made here, so the tree shows a folder ahead of the two
        // source files.
        Files.createDirectories(work.resolve("alpha/web"));
        Files.write(work.resolve("alpha/web/index.htm"), "<html></html>".getBytes());
        // A second project, used only as the other project to switch to and back from.
        beta = TestSupport.project(work.resolve("beta"), "beta", "", "c.dsi", "thread t()\nendthread\n");
        window = TestSupport.openWindow(alpha);
        handle = new ProjectExplorerHandle(window);
    }

    @AfterAll
    static void close() {
        TestSupport.closeWindow(window);
    }

    /**
     * Each job starts on a fresh copy of project alpha with no tabs.
     */
    @BeforeEach
    void loadAlpha() throws Exception {
        // The nanosecond clock gives each test its own folder name inside the shared work folder.
        Path fresh = work.resolve("run" + System.nanoTime());
        org.apache.commons.io.FileUtils.copyDirectory(alpha.getParent().toFile(), fresh.toFile());
        edt(() -> window.loadProject(fresh.resolve("alpha.dsj").toString()));
        // The test starts only once the tab count has reached zero, so no tab from an earlier test
        // is counted.
        waitFor("no tabs", () -> window.editor_tabs.getTabCount() == 0);
    }

    /**
     * Callers append file names directly, as in root() + "a.dsi", so the value must end with a
     * separator.
     */
    private String root() {
        return window.project.getRootOfProject();
    }

    private List<String> sources() {
        List<String> n = new ArrayList<>();
        // The project file is read again from disk, so the list shows what was saved and in its
        // stored order; a file with compiling turned off gets "-", as in "b.dsi-".
        for (FileData fd : Project.get(Paths.get(window.project.getFile())).getSourceFiles()) {
            n.add(fd.getName() + (fd.getCompile() ? "" : "-"));
        }
        return n;
    }

    private String log() {
        return window.log_TextArea.getText();
    }

    /**
     * Only direct children of the root are matched by their text; with no match the selection
     * stays as it was.
     */
    private void select(String name) {
        edt(() -> {
            TreeModel m = window.project_explorer.project_tree.getModel();
            Object root = m.getRoot();
            for (int i = 0; i < m.getChildCount(root); i++) {
                if (m.getChild(root, i).toString().equals(name)) {
                    window.project_explorer.project_tree.setSelectionPath(new TreePath(new Object[]{root, m.getChild(root, i)}));
                }
            }
        });
    }

    private void rename(String to) {
        // Renaming a file and renaming the project both open a frame with this title, so one
        // helper serves both.
        JFrame form = TestSupport.frame("Rename file");
        edt(() -> find(form, JTextField.class).setText(to));
        click(form, "Ok");
    }

    @Test
    void startsWithTheProjectGiven() {
        assertEquals("alpha", window.getTitle());
        TreeModel m = window.project_explorer.project_tree.getModel();
        assertEquals("alpha", m.getRoot().toString());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < m.getChildCount(m.getRoot()); i++) {
            shown.add(m.getChild(m.getRoot(), i).toString());
            // Each child must be found again at its own index, which fails if a node is listed
            // twice.
            assertEquals(i, m.getIndexOfChild(m.getRoot(), m.getChild(m.getRoot(), i)), "a child listed again");
        }
        assertEquals(List.of("web", "a.dsi", "b.dsi"), shown);
        Object web = m.getChild(m.getRoot(), 0);
        // The folder is deleted from this test's copy only; its node must then report no children
        // instead of failing.
        org.apache.commons.io.FileUtils.deleteQuietly(Paths.get(root(), "web").toFile());
        assertEquals(0, m.getChildCount(web), "a folder that can no longer be listed");
    }

    @Test
    void openProjectThenSwapBack() {
        String first = window.project.getFile();
        edt(() -> assertTrue(window.loadProject(beta.toString())));
        assertEquals("beta", window.getTitle());
        // Swap goes back to the project that was open before beta, which must be the same file as
        // first.
        edt(() -> window.swap_Button.doClick());
        assertEquals("alpha", window.getTitle());
        assertEquals(first, window.project.getFile());
        // A new InternalData reads the stored state, so after the swap beta is remembered as the
        // previous project.
        assertEquals(beta.toString(), new InternalData().getPreviousProject());
    }

    @Test
    void newProjectIsCreatedAndCancelReachesNobody() throws Exception {
        List<String> created = new ArrayList<>();
        // The listener records the action command of every event it gets, which is how a created
        // project is reported; Cancel must report nothing.
        edt(() -> new NewProjectAction(e -> created.add(e.getActionCommand())).actionPerformed(null));
        JFrame form = TestSupport.frame("New Project");
        click(form, "Cancel");
        assertTrue(created.isEmpty());

        edt(() -> new NewProjectAction(e -> created.add(e.getActionCommand())).actionPerformed(null));
        JFrame again = TestSupport.frame("New Project");
        List<JTextField> fields = findAll(again, JTextField.class);
        // The name field is told from the location field by its default text "new_project".
        JTextField name = fields.get(0).getText().equals("new_project") ? fields.get(0) : fields.get(1);
        JTextField location = fields.get(0) == name ? fields.get(1) : fields.get(0);
        javax.swing.JButton ok = findAll(again, javax.swing.JButton.class).stream()
                .filter(b -> b.getText().equals("Ok")).findFirst().get();
        edt(() -> {
            location.setText(work.toString());
            name.setText("");
        });
        assertFalse(ok.isEnabled(), "an empty name disables Ok");
        // Each click toggles a box; this loop unticks both, one at a time, checking Ok after each.
        for (String box : List.of("Create folder for project", "Create website directory")) {
            click(again, box);
            assertFalse(ok.isEnabled(), "unticking '" + box + "' keeps an empty name refused");
        }
        Files.createDirectories(work.resolve("taken"));
        edt(() -> name.setText("taken"));
        // Both boxes are ticked again here; with "taken" already a folder under the location, Ok
        // must stay off.
        click(again, "Create folder for project");
        click(again, "Create website directory");
        assertFalse(ok.isEnabled(), "ticking a box keeps an existing project folder refused");
        // Unticking the folder box, then ticking it again, leaves both boxes ticked for the
        // creations below.
        click(again, "Create folder for project");
        edt(() -> {
            name.setText("");
            location.setText(work.toString() + "/");
        });
        assertFalse(ok.isEnabled(), "a new location keeps an empty name refused");
        edt(() -> location.setText(work.toString()));
        click(again, "Create folder for project");

        // A folder made after Ok was enabled is reported, and left with what it holds.
        edt(() -> name.setText("late"));
        Files.createDirectories(work.resolve("late"));
        Files.write(work.resolve("late/keep.txt"), "mine".getBytes());
        // The answer is queued before Ok, so the error dialog shown for the now-existing "late"
        // folder is closed without blocking.
        TestSupport.answerOptionPane(JOptionPane.OK_OPTION);
        click(again, "Ok");
        assertEquals("mine", TestSupport.read(work.resolve("late/keep.txt")));
        edt(() -> name.setText("made"));
        click(again, "Ok");
        Path made = work.resolve("made/made.dsj");
        // Only the "made" creation reached the listener, and its command is the path of the new
        // project file.
        assertEquals(List.of(made.toString()), created);
        List<String> names = new ArrayList<>();
        for (FileData fd : Project.get(made).getSourceFiles()) {
            names.add(fd.getName());
        }
        // A new project gets a common file ahead of its own main file.
        assertEquals(List.of("common_io.dsi", "made.dsi"), names);
        assertTrue(TestSupport.read(work.resolve("made/made.dsi")).startsWith("thread main()"));
    }

    @Test
    void filesOpenInTabsAsTextOrImage() throws Exception {
        edt(() -> window.openFileInTab(root() + "a.dsi"));
        assertEquals("thread main()\n  x = 1\nendthread\n", window.editor_tabs.getEditorForSelectedTab().getText());
        // A classpath icon provides a real PNG for the image tab.
        Files.copy(getClass().getResourceAsStream("/ralretra/Icons/new.png"), Paths.get(root(), "web", "logo.png"));
        edt(() -> window.openFileInTab(root() + "web/logo.png"));
        assertEquals(2, window.editor_tabs.getTabCount());
        // An image tab holds no text editor, so the selected tab yields null.
        assertNull(window.editor_tabs.getEditorForSelectedTab());
    }

    @Test
    void newFileLandsInTheProject() {
        // An empty extension makes a source file, which is added to the project's source list.
        edt(() -> window.doNewFileDialog(""));
        edt(() -> find(window.nfm, JTextField.class).setText("extra"));
        click(window.nfm, "Ok");
        assertTrue(Files.exists(Paths.get(root(), "extra.dsi")));
        assertEquals(List.of("a.dsi", "b.dsi", "extra.dsi"), sources());

        edt(() -> window.doNewFileDialog(".htm"));
        edt(() -> find(window.nfm, JTextField.class).setText("extra"));
        click(window.nfm, "Ok");
        assertTrue(Files.exists(Paths.get(root(), "extra.htm")));
        // A page file is created on disk but not added to the source list.
        assertEquals(List.of("a.dsi", "b.dsi", "extra.dsi"), sources());

        // The project alpha lives in a folder of another name; the selected folder is offered.
        select("web");
        edt(() -> window.doNewFileDialog(".css"));
        // With the web folder selected, the dialog offers that folder as the location label.
        assertTrue(findAll(window.nfm, JLabel.class).stream().anyMatch(l -> l.getText().equals(root() + "web")));
        edt(() -> find(window.nfm, JTextField.class).setText("zstyle"));
        click(window.nfm, "Ok");
        assertTrue(Files.exists(Paths.get(root(), "web", "zstyle.css")));
    }

    @Test
    void importedFileIsCopiedAndAdded() throws Exception {
        Path outside = work.resolve("outside.dsi");
        Files.write(outside, "function g()\nendfunction\n".getBytes());
        // The file is queued for the next file chooser that importFile opens.
        TestSupport.chooseFile(outside.toFile());
        edt(handle::importFile);
        assertEquals("function g()\nendfunction\n", TestSupport.read(Paths.get(root(), "outside.dsi")));
        assertEquals(List.of("a.dsi", "b.dsi", "outside.dsi"), sources());
    }

    @Test
    void renameFileThenProject() throws Exception {
        edt(() -> window.openFileInTab(root() + "b.dsi"));
        select("b.dsi");
        edt(handle::renameFile);
        rename("bee.dsi");
        assertEquals(List.of("a.dsi", "bee.dsi"), sources());
        // The open tab follows the renamed file; the test waits because that change may arrive
        // after the rename returns.
        waitFor("the renamed tab", () -> window.editor_tabs.isFileAlreadyOpen(root() + "bee.dsi"));

        String old = window.project.getFile();
        edt(handle::renameProject);
        rename("gamma");
        assertEquals("gamma", window.getTitle());
        // The project file is renamed in place, so it stays in the same folder under the new name.
        assertEquals(root() + "gamma.dsj", window.project.getFile());
        assertEquals("gamma", window.project.getName());
        assertEquals(window.project.getFile(), new InternalData().getCurrentProject());
        assertTrue(new InternalData().getRecentProjects().contains(window.project.getFile()));
        // The recent list holds the new project file path and no longer the old one.
        assertFalse(new InternalData().getRecentProjects().contains(old));
    }

    @Test
    void removeAndCompileFlags() {
        edt(() -> window.openFileInTab(root() + "b.dsi"));
        // Each action works on the selected tree node, so b.dsi is selected again before each one.
        select("b.dsi");
        edt(handle::unsetCompileFlag);
        assertEquals(List.of("a.dsi", "b.dsi-"), sources());
        select("b.dsi");
        edt(handle::setCompileFlag);
        assertEquals(List.of("a.dsi", "b.dsi"), sources());
        select("b.dsi");
        edt(handle::removeFileFromProject);
        assertEquals(List.of("a.dsi"), sources());
        // Removing the file from the project also closes its open tab, yet the file stays on disk.
        assertEquals(0, window.editor_tabs.getTabCount());
        assertTrue(Files.exists(Paths.get(root(), "b.dsi")));
    }

    @Test
    void projectSettingsAreWrittenForTheCurrentProject() {
        edt(() -> window.loadProject(beta.toString()));
        edt(() -> window.displayProjectProperties());
        // The settings frame is titled after the current project, here beta.
        assertEquals("Project settings - beta", window.ppf.getTitle());
        click(window.ppf, "Cancel");
        edt(() -> window.swap_Button.doClick());

        // Opened again after swapping back, the form must hold alpha's files, not beta's.
        edt(() -> window.displayProjectProperties());
        JTable table = find(window.ppf, JTable.class);
        edt(() -> {
            // Row 1 is b.dsi; column 0 holds its compile flag, set to off before the row is moved
            // up.
            table.setRowSelectionInterval(1, 1);
            table.setValueAt(false, 1, 0);
        });
        click(window.ppf, "Move up");
        click(window.ppf, "Ok");
        // The saved order and flag come back from disk as "b.dsi-" ahead of "a.dsi".
        assertEquals(List.of("b.dsi-", "a.dsi"), sources());
    }

    @Test
    void projectFileIsRecreated() {
        // The queued text answers the prompt for the new project's name.
        TestSupport.answerOptionPane("rebuilt");
        TestSupport.clickMenuItem(window.app_menu.getMenu(3), "Create new project file");
        assertEquals("rebuilt", window.project.getName());
        List<String> listed = sources();
        // The list is sorted because the recreated file's order is not being checked.
        listed.sort(null);
        assertEquals(List.of("a.dsi", "b.dsi"), listed);
    }

    @Test
    void projectSavedAsACopyAndOpened() throws Exception {
        // The chosen folder is queued for the chooser, and the YES answer for the dialog that
        // follows.
        TestSupport.chooseFile(work.resolve("copied").toFile());
        TestSupport.answerOptionPane(JOptionPane.YES_OPTION);
        TestSupport.clickMenuItem(window.app_menu.getMenu(0), "Save project as");
        // The copy loads after the menu action returns, so the test waits for its name.
        waitFor("the copy to load", () -> "copied".equals(window.project.getName()));
        assertEquals(work.resolve("copied/copied.dsj").toString(), window.project.getFile());
        assertEquals(List.of("a.dsi", "b.dsi"), sources());
    }

    @Test
    void tabsAreStoredAndReopened() throws Exception {
        // A name with a space checks that the stored tab path survives it.
        Files.write(Paths.get(root(), "my file.dsi"), "x = 1\ny = 2\n".getBytes());
        Project.addSourceToProject("my file.dsi", window.project);
        String project = window.project.getFile();
        edt(() -> {
            window.openFileInTab(root() + "my file.dsi");
            // Caret 6 is the start of the second line, since "x = 1\n" is six characters.
            window.editor_tabs.getEditorForSelectedTab().setCaretPosition(6);
            window.openFileInTab(root() + "a.dsi");
            // Going back to the first tab makes it the current tab that must be restored.
            window.editor_tabs.gotoThisFilesTab(root() + "my file.dsi");
        });
        // Loading beta and then the project again makes the window store its tabs and reopen them.
        edt(() -> window.loadProject(beta.toString()));
        edt(() -> window.loadProject(project));
        assertEquals(2, window.editor_tabs.getTabCount());
        assertEquals(root() + "my file.dsi", window.editor_tabs.getPathToFileForCurrentTab());
        assertEquals(6, window.editor_tabs.getEditorForSelectedTab().getCaretPosition());
    }

    @Test
    void buildLogsSuccessOrOpensTheError() throws Exception {
        edt(() -> {
            window.openFileInTab(root() + "a.dsi");
            // The inserted line is left unsaved in the editor, so the later file check shows that
            // compiling saves first.
            window.editor_tabs.getEditorForSelectedTab().insert("; saved first\n", 0);
        });
        boolean[] busy = new boolean[1];
        edt(() -> {
            window.compileButtonAction();
            // Both buttons are read in the same event-thread task as the start of the build,
            // before it can finish and enable them again.
            busy[0] = !window.compile_Button.isEnabled() && !window.compileAll_button.isEnabled();
        });
        assertTrue(busy[0], "no other build or upload while one runs");
        waitFor("the compile", () -> log().contains("Compile succeeded"));
        waitFor("the buttons back", () -> window.compile_Button.isEnabled());
        assertTrue(TestSupport.read(Paths.get(root(), "a.dsi")).startsWith("; saved first\n"), "saved on compile");
        edt(() -> window.editor_tabs.closeAll());

        Files.write(Paths.get(root(), "b.dsi"), ("x = 1\n".repeat(119) + "function f()\n" + "y = 2\n".repeat(180)).getBytes());
        edt(() -> window.compileButtonAction());
        waitFor("the error", () -> log().contains("b.dsi line 120: 'function' is not closed"));
        boolean[] centred = new boolean[1];
        waitFor("the file at its line, centred", () -> {
            edt(() -> {
                DscriptTextEditor ed = window.editor_tabs.getEditorForSelectedTab();
                java.awt.Rectangle v = ed == null ? null : ed.getVisibleRect();
                centred[0] = v != null && ed.getCaretLineNumber() == 119
                        && Math.abs(v.y + v.height / 2 - ed.getLineHeight() * 119) < 2 * ed.getLineHeight();
            });
            return centred[0];
        });
        assertEquals(root() + "b.dsi", window.editor_tabs.getPathToFileForCurrentTab());
    }

    @Test
    void nothingMarkedForCompilationIsReported() throws Exception {
        Project.setCompileFlag(window.project, "a.dsi", false);
        Project.setCompileFlag(window.project, "b.dsi", false);
        edt(() -> window.compileButtonAction());
        // The message is checked straight away, so it is written before the compile action
        // returns.
        assertTrue(log().contains("No files are marked for compilation"));
    }
}
