package com.calratec.digisignapp.validators;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An empty text or one whose length lies within min and max; see NullOrLengthRule.
 */
@ValidateUsing(NullOrLengthRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NullOrLength {
    int min() default Integer.MIN_VALUE;
    int max() default Integer.MAX_VALUE;
    boolean trim() default false;

    int sequence() default -1;
    int messageResId() default -1;
    String message() default "Length is invalid";
}
