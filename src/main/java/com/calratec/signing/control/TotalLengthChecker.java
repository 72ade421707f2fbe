/*
 * Sums the straight-line distances between consecutive points and passes when that sum, times 100,
 * reaches the centimetre limit; the first point adds zero.
 */
package com.calratec.signing.control;

import android.util.Log;

import com.elnonor.isolib.data.SignPoint;

import java.util.List;

public class TotalLengthChecker implements SignatureChecker {

    private float limitLengthCentiMeters = 0;

    public TotalLengthChecker(float limitLengthCentiMeters) {
        this.limitLengthCentiMeters = limitLengthCentiMeters;
    }

    @Override
    public boolean check(List<SignPoint> signature){

        float totalSpace = 0;
        float x;
        float y;

        x = signature.get(0).getX();
        y = signature.get(0).getY();

        for (SignPoint signPoint : signature) {
            totalSpace = (float) (totalSpace + (Math.sqrt(Math.pow((signPoint.getX() - x),2) + (Math.pow((signPoint.getY() - y),2)))));
            x = signPoint.getX();
            y = signPoint.getY();
        }
        Log.d("TOTALLENGTH: ", Float.toString(totalSpace));

        // Scaling example: a sum of 0.05 gives 5, which passes a limit of 5 and fails a limit of
        // 6.
        if (totalSpace*100 >= limitLengthCentiMeters)
            return true;
        else
            return false;
    }

}
