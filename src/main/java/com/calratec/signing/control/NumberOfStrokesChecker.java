/*
 * Counts full stops inside a signature and passes when the count reaches the limit. The speed at
 * each point is its distance from the previous point divided by its getDT, and the first point
 * counts as zero distance. A stop counts only when its speed is exactly zero and the points on
 * both sides are faster.
 */
package com.calratec.signing.control;

import android.util.Log;

import com.elnonor.isolib.data.SignPoint;

import java.util.ArrayList;
import java.util.List;

public class NumberOfStrokesChecker implements SignatureChecker {

    private int limitStrokes = 0;

    public NumberOfStrokesChecker(int limitStrokes) {
        this.limitStrokes = limitStrokes;
    }

    @Override
    public boolean check(List<SignPoint> signature) {

        List<Double> speeds = new ArrayList<>();
        float x = signature.get(0).getX();
        float y = signature.get(0).getY();

        for (SignPoint signPoint : signature) {

            double deltaSpace = Math.sqrt(Math.pow((signPoint.getX() - x), 2) + (Math.pow((signPoint.getY() - y), 2)));

            double deltaTime = signPoint.getDT();
            speeds.add(deltaSpace / deltaTime);

            x = signPoint.getX();
            y = signPoint.getY();

        }

            // Conta i punti a velocità 0 che sono più lenti sia del punto precedente sia del successivo
            int totalStrokes = 0;
            // The first and last speeds are never tested: [2, 0, 3] counts one, while [2, 0, 0, 3]
            // counts none because neither zero is below its equal neighbour.
            for (int i = 1; i < speeds.size() - 1; i++){
                if (speeds.get(i) == 0 && speeds.get(i) < speeds.get(i - 1) && speeds.get(i) < speeds.get(i + 1)) {
                    totalStrokes++;
                }
            }

            Log.d("TOTAL STROKES: ", totalStrokes + "");

            // The count must reach the limit.
            if (totalStrokes >= limitStrokes)
                return true;
            else
                return false;
    }

}
