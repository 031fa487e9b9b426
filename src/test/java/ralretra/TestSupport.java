/*
 * Shared plumbing for the Swing tests: it writes small project folders, opens and closes an
 * EditorWindow, runs code on the event thread, polls for conditions and finds components by type.
 * A modal dialog blocks the thread that shows it, so answers are queued before the action that
 * opens a dialog. Each queued answer runs on its own daemon thread, which waits for the previous
 * one, picks a new showing dialog and acts on it later on the event thread.
 */
package ralretra;

import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests: project folders, waiting, and answering the dialogs the program opens.
 */
public final class TestSupport {

    /**
     * Dialogs already picked, held weakly so disposed ones can be collected. This stops a second
     * answer from grabbing a dialog whose first action has not run yet.
     */
    private static final Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * The most recent answer thread, which the next one joins so answers go out in the order they
     * were asked for; it is read and written only inside the synchronized answerNextDialog.
     */
    private static Thread lastAnswer;

    private TestSupport() {
    }

    /**
     * Writes dir/name.dsj listing the given sources, each written as "name", "text" pairs.
     */
    public static Path project(Path dir, String name, String web, String... sources) throws IOException {
        Files.createDirectories(dir);
        StringBuilder files = new StringBuilder();
        // Sources come in name, text pairs, so an odd count fails with an index error; values go
        // into the JSON unescaped and must not hold quotes or backslashes. For example, project(d,
        // "p", "", "a.dsi", "x") writes a.dsi, plus p.dsj listing {"file":"a.dsi","compile":true}.
        for (int i = 0; i < sources.length; i += 2) {
            Files.write(dir.resolve(sources[i]), sources[i + 1].getBytes(StandardCharsets.UTF_8));
            // A comma goes before every entry except the first.
            files.append(i == 0 ? "" : ",").append("{\"file\":\"").append(sources[i]).append("\",\"compile\":true}");
        }
        Path dsj = dir.resolve(name + ".dsj");
        Files.write(dsj, ("{\"name\":\"" + name + "\",\"version\":\"1\",\"web\":\"" + web + "\",\"files\":[" + files + "]}")
                .getBytes(StandardCharsets.UTF_8));
        return dsj;
    }

    public static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Starts the editor window with the project, as the program does, and shows it once loaded.
     */
    public static ralretra.editor.EditorWindow openWindow(Path dsj) throws InterruptedException {
        java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
        // The last argument is a callback that counts the latch down once the project has loaded,
        // which may happen on another thread.
        ralretra.editor.EditorWindow window = new ralretra.editor.EditorWindow(false, dsj.toString(), loaded::countDown);
        // The test fails after twenty seconds instead of hanging.
        if (!loaded.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("The window did not load " + dsj);
        }
        edt(() -> window.setVisible(true));
        return window;
    }

    /**
     * Disposes the window. Its project listener stays registered, so it is left with no project
     * to reload.
     */
    public static void closeWindow(ralretra.editor.EditorWindow window) {
        // Both steps run in one event-thread task, so no event in between sees a disposed window
        // that still has a project.
        edt(() -> {
            window.dispose();
            window.project = null;
        });
    }

    /**
     * Waits up to ten seconds for the condition, then fails.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition runs on the calling thread every fifty milliseconds, so one that is
        // already true returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            // The interrupt flag is set again rather than lost, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the event thread and waits for it; an exception there is thrown here.
     */
    public static void edt(Runnable r) {
        try {
            // invokeAndWait cannot be called from the event thread itself, so edt is for test
            // threads only.
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        } catch (InvocationTargetException ex) {
            // An AssertionError raised on the event thread is not a RuntimeException, so it
            // arrives wrapped in IllegalStateException, with the original as the cause.
            if (ex.getCause() instanceof RuntimeException) {
                throw (RuntimeException) ex.getCause();
            }
            throw new IllegalStateException(ex.getCause());
        }
    }

    /**
     * Waits for the next modal dialog to show and runs the action on it on the event thread.
     * Returns at once; the dialog is answered from a background thread, after the dialogs asked
     * for before.
     */
    public static synchronized Thread answerNextDialog(Consumer<JDialog> action) {
        // Read under the class lock, so each new thread waits for exactly the thread queued before
        // it.
        Thread before = lastAnswer;
        Thread t = new Thread(() -> {
            if (before != null) {
                try {
                    // Joining only ensures the earlier thread has picked its dialog and queued its
                    // action; the answered set covers the gap before that action runs.
                    before.join();
                } catch (InterruptedException ex) {
                    return;
                }
            }
            JDialog d = null;
            while (d == null) {
                // When several unanswered dialogs are showing, the last one in Window.getWindows
                // order is taken.
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && !answered.contains(w)) {
                        d = (JDialog) w;
                    }
                }
                // The sleep also runs once a dialog is found, adding fifty milliseconds before the
                // answer.
                sleep(50);
            }
            answered.add(d);
            JDialog dialog = d;
            // invokeLater returns at once, so this thread ends as soon as the action is queued;
            // callers that need the answer applied wait for the thread, then flush the event
            // thread.
            SwingUtilities.invokeLater(() -> action.accept(dialog));
        });
        // As a daemon, the thread never keeps the JVM running if its dialog never appears.
        t.setDaemon(true);
        t.start();
        lastAnswer = t;
        return t;
    }

    /**
     * Answers the next option pane with the given value (a JOptionPane option, or the text of an
     * input dialog).
     */
    public static Thread answerOptionPane(Object value) {
        return answerNextDialog(d -> {
            JOptionPane pane = find(d, JOptionPane.class);
            // A String answers an input dialog with that text and OK; any other value, usually an
            // option constant, is set as the pane's value.
            if (value instanceof String) {
                pane.setInputValue(value);
                pane.setValue(JOptionPane.OK_OPTION);
            } else {
                pane.setValue(value);
            }
            // The dialog is disposed after the value is set, so the program reads the answer when
            // its show call returns.
            d.dispose();
        });
    }

    /**
     * All components of the type inside the container, depth first.
     */
    public static <T> java.util.List<T> findAll(java.awt.Container c, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        // Pre-order: a match is added before its own children are searched, so find returns the
        // outermost match.
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof java.awt.Container) {
                found.addAll(findAll((java.awt.Container) child, type));
            }
        }
        return found;
    }

    /**
     * Clicks the button with the text inside the container, on the event thread.
     */
    public static void click(java.awt.Container c, String text) {
        for (javax.swing.AbstractButton b : findAll(c, javax.swing.AbstractButton.class)) {
            // Only the first button with exactly this text is clicked, through edt, so a modal
            // dialog it opens blocks here until a queued answer closes it.
            if (text.equals(b.getText())) {
                edt(b::doClick);
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    /**
     * The showing frame with the title, waited for.
     */
    public static javax.swing.JFrame frame(String title) {
        // A one-element array carries the match out of the lambda, which may capture only
        // effectively final locals.
        javax.swing.JFrame[] found = new javax.swing.JFrame[1];
        waitFor("frame " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof javax.swing.JFrame && w.isShowing() && title.equals(((javax.swing.JFrame) w).getTitle())) {
                    found[0] = (javax.swing.JFrame) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The first component of the type inside the container, depth first, or null.
     */
    public static <T> T find(java.awt.Container c, Class<T> type) {
        java.util.List<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Answers the next file chooser with the file.
     */
    public static Thread chooseFile(java.io.File file) {
        return answerNextDialog(d -> {
            javax.swing.JFileChooser fc = find(d, javax.swing.JFileChooser.class);
            fc.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button had been pressed.
            fc.approveSelection();
        });
    }

    /**
     * Clicks the item with the text in the menu, on the event thread.
     */
    public static void clickMenuItem(javax.swing.JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            javax.swing.JMenuItem item = menu.getItem(i);
            // JMenu.getItem returns null for separators, hence the null check.
            if (item != null && text.equals(item.getText())) {
                edt(item::doClick);
                return;
            }
        }
        throw new AssertionError("No menu item " + text);
    }
}
