/*
 * Static null-tolerant comparison helpers.
 */
package com.calratec.signing.utils;

import java.util.HashSet;
import java.util.List;

public class ModelUtils {

    public static boolean checkNullOrEquals(Object object1, Object object2) {
        // Two nulls are equal, and a null first argument never equals a non-null second; otherwise
        // the decision is left to object1.equals.
        return (object1 == null && object2 == null) || (object1 != null && object1.equals(object2));
    }

    public static boolean checkEqualSet(List list1, List list2) {
        // generate hash sets from both collections
        if(checkOneNullAndOneNot(list1, list2)) return false;
        if(list1==null && list2==null) return true;
        HashSet set1 = new HashSet<String>(list1);
        HashSet set2 = new HashSet<String>(list2);

        // Set comparison ignores order and duplicates, so [a, a, b] equals [b, a].
        return set1.equals(set2);
    }

    public static boolean checkOneNullAndOneNot(Object object1, Object object2){
        // XOR is true exactly when one argument is null and the other is not.
        return (object1==null ^ object2 == null);
    }
}
