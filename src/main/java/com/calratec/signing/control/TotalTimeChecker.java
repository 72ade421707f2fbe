/*
 * Adds every point's getDT, the first included, and passes when the sum reaches limitSeconds; an
 * empty list sums to 0, so it passes only when the limit is 0 or less.
 */
package com.calratec.signing.control;

import android.util.Log;

import com.elnonor.isolib.data.SignPoint;

import java.util.List;

public class TotalTimeChecker implements SignatureChecker {
    private float limitSeconds = 0;

    public TotalTimeChecker(float limitSeconds) {
        this.limitSeconds = limitSeconds;
    }

    @Override
    public boolean check(List<SignPoint> signature) {

        float totalTime = 0;

        for (SignPoint signPoint : signature) {
            totalTime = totalTime + signPoint.getDT();
        }

        Log.d("TOTALTIME: ", Float.toString(totalTime));

        if (totalTime >= limitSeconds)
            return true;
        else
            return false;
    }

}
