/*
 * Inflates layouts from the app's generated R with Robolectric's application context and checks
 * the class of the view found under each id; an id the layout lacks gives null, which also fails
 * the instanceof check.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.taltavik.streetfight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generated R and the binary resources: the dialogs' layouts hold the views their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dialogLayoutHoldsTitleMessageAndButtonRow() {
        // Inflated with no parent, so root is the layout's own top view.
        View root = View.inflate(context, R.layout.c, null);
        assertTrue(root.findViewById(R.id.h) instanceof TextView);
        assertTrue(root.findViewById(R.id.f) instanceof TextView);
        assertTrue(root.findViewById(R.id.a) instanceof LinearLayout);
        assertTrue(View.inflate(context, R.layout.b, null) instanceof Button);
        assertFalse(context.getResources().getBoolean(R.bool.a));
    }

    @Test
    public void feedbackLayoutHoldsFieldsAndLabelledButtons() {
        View root = View.inflate(context, R.layout.a, null);
        for (int id : new int[] {R.id.c, R.id.d, R.id.e}) {
            assertTrue(root.findViewById(id) instanceof EditText);
        }
        // The two buttons' labels are compared as literal strings, so a change to their text
        // resources breaks these checks.
        assertEquals("Send", ((Button) root.findViewById(R.id.g)).getText().toString());
        assertEquals("Cancel", ((Button) root.findViewById(R.id.b)).getText().toString());
    }
}
