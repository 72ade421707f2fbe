package com.calratec.digisignapp.validators;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An empty text or an e-mail address; see NullOrEmailRule.
 */
@ValidateUsing(NullOrEmailRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NullOrEmail {
    boolean allowLocal() default false;

    int sequence() default -1;
    int messageResId() default -1;
    String message() default "Invalid email";
}
