/*
 * Checks the custom Saripaar rules NullOrEmail and NullOrLength on the EditText fields of small
 * forms. Each validate call puts the views on screen in a fresh activity, registers both
 * annotations and runs a Validator over the form object. The listener adds one "RuleName:text"
 * entry per failing view to failed, and the tests compare that list with the expected one.
 */
package com.calratec.digisignapp.validators;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    static class Form {
        @NullOrEmail
        EditText email = new EditText(RuntimeEnvironment.getApplication());
        @NullOrEmail(allowLocal = true)
        EditText localEmail = new EditText(RuntimeEnvironment.getApplication());
        @NullOrLength(min = 3, max = 4, trim = true)
        EditText code = new EditText(RuntimeEnvironment.getApplication());
    }

    /**
     * JUnit makes a new instance for each test, so the list starts empty in every test; a test
     * that validates twice clears it in between.
     */
    private final List<String> failed = new ArrayList<>();

    /** Saripaar validates shown views only. */
    private static void show(EditText... views) {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        for (EditText view : views) {
            // A view already in a layout from an earlier call is left where it is, because addView
            // refuses a child that already has a parent; the second validate in a test relies on
            // this.
            if (view.getParent() == null) layout.addView(view);
        }
        Robolectric.setupActivity(Activity.class).setContentView(layout);
    }

    private void validate(Form form) {
        validate(form, form.email, form.localEmail, form.code);
    }

    private void validate(Object form, EditText... views) {
        show(views);
        // Both custom annotations are registered before the Validator is built, so that it looks
        // for them on the form's fields.
        Validator.registerAnnotation(NullOrEmail.class);
        Validator.registerAnnotation(NullOrLength.class);
        Validator validator = new Validator(form);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
            }

            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                for (ValidationError error : errors) {
                    // Only the first failed rule of each view is kept, with the view's untrimmed
                    // text, so a length failure on "  ab " is recorded as "NullOrLengthRule:  ab
                    // ".
                    failed.add(error.getFailedRules().get(0).getClass().getSimpleName() + ":" + ((EditText) error.getView()).getText());
                }
            }
        });
        validator.validate();
    }

    @Test
    public void emptyFieldsPass() {
        validate(new Form());
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void emailAndLengthRulesRunOnAnnotatedFields() {
        Form form = new Form();
        form.email.setText("alice@localhost");
        // The same local address passes here because allowLocal is set, so only the plain email
        // field fails.
        form.localEmail.setText("alice@localhost");
        // Trimmed to "ab", which has two characters, below the minimum of 3.
        form.code.setText("  ab ");
        validate(form);
        assertEquals(List.of("NullOrEmailRule:alice@localhost", "NullOrLengthRule:  ab "), failed);

        failed.clear();
        form.email.setText("alice@example.com");
        // Trimmed to "abcd", which has four characters, within the range 3 to 4, so the form
        // passes.
        form.code.setText(" abcd ");
        validate(form);
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test(expected = IllegalStateException.class)
    public void minAboveMaxIsRefused() {
        class Bad {
            /**
             * min is above max, and the test expects the validate call below to end in
             * IllegalStateException.
             */
            @NullOrLength(min = 5, max = 2)
            EditText text = new EditText(RuntimeEnvironment.getApplication());
        }
        Bad bad = new Bad();
        bad.text.setText("abc");
        validate(bad, bad.text);
    }
}
