package com.taltavik.debug;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;

/**
 * Desktop debug helper: a text field with a popup window of SuggestionLabel rows under it. A
 * chosen suggestion is copied into the field and the rows are discarded.
 */
public class AutoSuggestor {

    public final JTextField textField;
    public final JWindow suggestionsWindow;
    public final JPanel suggestionsPanel = new JPanel();

    public AutoSuggestor(JTextField textField, JWindow suggestionsWindow) {
        this.textField = textField;
        this.suggestionsWindow = suggestionsWindow;
        suggestionsWindow.getContentPane().add(suggestionsPanel);
    }

    public JTextField getTextField() {
        return textField;
    }

    public JWindow getSuggestionsWindow() {
        return suggestionsWindow;
    }

    /** Removes every suggestion row from the popup. */
    public void discardAllSuggestions() {
        suggestionsPanel.removeAll();
        suggestionsPanel.revalidate();
        suggestionsPanel.repaint();
    }
}
