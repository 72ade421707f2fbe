/*
 * Saripaar rule that accepts an empty string outright and otherwise defers to EmailValidator,
 * allowing local addresses when the annotation's allowLocal is true.
 */
package com.calratec.digisignapp.validators;

import android.util.Log;

import com.mobsandgeeks.saripaar.AnnotationRule;

import commons.validator.routines.EmailValidator;

public class NullOrEmailRule extends AnnotationRule<NullOrEmail, String> {

    protected NullOrEmailRule(NullOrEmail nullOrEmail) {
        super(nullOrEmail);
    }

    @Override
    public boolean isValid(String s) {
        Log.w("VALIDATOR", "VALIDATOR"  + s );

        if( s.equals("") ) return true;

        boolean allowLocal = mRuleAnnotation.allowLocal();
        return EmailValidator.getInstance(allowLocal).isValid(s);
    }
}
