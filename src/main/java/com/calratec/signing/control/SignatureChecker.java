/*
 * A single pass-or-fail test applied to a list of signature points.
 */
package com.calratec.signing.control;

import com.elnonor.isolib.data.SignPoint;

import java.util.List;

public interface SignatureChecker {
    boolean check(List<SignPoint> signature);
}
