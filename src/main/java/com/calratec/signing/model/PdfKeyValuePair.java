/*
 * Read-only key and value entry with value semantics. equals compares both fields through
 * ModelUtils.checkNullOrEquals, and hashCode hashes the same two fields, so pairs that are equal
 * share a hash bucket.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;
import java.io.Serializable;
import java.util.Objects;

/**
 * Entry of a field model's properties.
 */
public class PdfKeyValuePair implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Value equality, so that ModelUtils.checkEqualSet compares properties by content.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof PdfKeyValuePair)) {
            return false;
        }
        PdfKeyValuePair pair = (PdfKeyValuePair) obj;
        return ModelUtils.checkNullOrEquals(key, pair.key) && ModelUtils.checkNullOrEquals(value, pair.value);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping the hashCode contract for hash-based sets.
        return Objects.hash(key, value);
    }
}
