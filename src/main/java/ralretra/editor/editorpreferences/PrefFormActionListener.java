/*
 * A single-method callback, so it can be supplied as a lambda.
 */
package ralretra.editor.editorpreferences;

/**
 * Told when the preferences form has been submitted and the preferences stored.
 */
public interface PrefFormActionListener {

    void prefFormSubmitted();
}
