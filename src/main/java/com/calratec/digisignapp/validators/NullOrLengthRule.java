package com.calratec.digisignapp.validators;

import com.mobsandgeeks.saripaar.AnnotationRule;

/**
 * Applies the length bounds only to non-empty text, so an empty field always passes.
 */
public class NullOrLengthRule extends AnnotationRule<NullOrLength, String> {

    protected NullOrLengthRule(NullOrLength length) {
        super(length);
    }


    @Override
    public boolean isValid(String text) {

        // Empty text returns before the bounds are read, so min and max are never checked for it.
        if( text.equals("") ) return true;

        int min = mRuleAnnotation.min();
        int max = mRuleAnnotation.max();
        assertMinMax(min, max);

        // With trim on, "  ab " counts as 2 and a whitespace-only string counts as 0.
        int length = (mRuleAnnotation.trim()) ? text.trim().length() : text.length();
        // Integer.MIN_VALUE and Integer.MAX_VALUE mean that bound is not set.
        boolean minValid = (min == Integer.MIN_VALUE) || (length >= min);
        boolean maxValid = (max == Integer.MAX_VALUE) || (length <= max);
        return minValid && maxValid;
    }

    /**
     * Asserts min and max values, make sure that min is less than or equal
     * to max.
     *
     * @param min
     *            Min value.
     * @param max
     *            Max value.
     */
    private void assertMinMax(int min, int max) {
        // Throws IllegalStateException for any input once min is greater than max.
        if (min > max) {
            String message = String.format("'min' (%d) should be less than or equal to 'max' (%d).", min,
                    max);
            throw new IllegalStateException(message);
        }
    }

}
