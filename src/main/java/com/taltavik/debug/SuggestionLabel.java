/*
 * Swing label showing one AutoSuggestor suggestion. Clicking it, or releasing Enter while it has
 * focus, hides the popup, discards all suggestions, copies the label's text into the input field
 * and disposes the popup window. The text field and popup window are fetched from the suggestor
 * once, at construction, and highlighted starts false and is not changed here.
 */
package com.taltavik.debug;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

/**
 * Label containing a suggestion and logic of what happens on click
 */
@SuppressWarnings("serial")
class SuggestionLabel extends JLabel {

    /**
     * These three references are fixed at construction, so a label always acts on the field and
     * popup that existed when it was made.
     */
    public final AutoSuggestor suggestor;
    public final JWindow popupWindow;
    public final JTextField inputField;
    public Color backgroundColor;
    public Color foregroundColor;
    public boolean highlighted = false;

    public SuggestionLabel(String string, Color backgroundColor,
                           Color foregroundColor, AutoSuggestor autoSuggestor) {
        super(string);
        this.foregroundColor = foregroundColor;
        this.suggestor = autoSuggestor;
        this.inputField = autoSuggestor.getTextField();
        this.backgroundColor = backgroundColor;
        this.popupWindow = autoSuggestor.getSuggestionsWindow();
        setUp();
    }

    public final void setUp() {
        // The label must be focusable, because the Enter binding below is registered for
        // WHEN_FOCUSED and fires only while the label has focus.
        setFocusable(true);
        setForeground(foregroundColor);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                popupWindow.setVisible(false);
                suggestor.discardAllSuggestions();
                inputField.setText(getText());
                popupWindow.dispose();
            }
        });

        // Enter key release events for suggestion labels.
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
        getActionMap().put("Enter released", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // These are the same four steps, in the same order, as the mouse click handler.
                popupWindow.setVisible(false);
                suggestor.discardAllSuggestions();
                inputField.setText(getText());
                popupWindow.dispose();
            }
        });


    }
}
