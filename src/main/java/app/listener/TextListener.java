/*
 * Callback for a new text value or an old and new text pair.
 */
package app.listener;

public interface TextListener {
    void onText(String newText);

    void onTextPair(String oldText, String newText);
}
