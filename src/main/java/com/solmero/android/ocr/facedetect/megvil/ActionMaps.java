package com.solmero.android.ocr.facedetect.megvil;

import android.support.annotation.NonNull;

import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The megvil action mappings.
 */

public class ActionMaps {

    /**
     * Translates the megvil action to number code.
     *
     * @param megvilDetectionType megvil detection type.
     * @return action code.
     */
    public static int toActionCode(Detector.DetectionType megvilDetectionType) {
        // Codes are plain ints carried in the events. Any type not listed, including null, maps to
        // 0, so 0 also stands for an unmapped action.
        if (megvilDetectionType == Detector.DetectionType.BLINK) {
            return 3;
        } else if (megvilDetectionType == Detector.DetectionType.MOUTH) {
            return 1;
        } else if (megvilDetectionType == Detector.DetectionType.POS_PITCH_UP) {
            return 53;
        } else if (megvilDetectionType == Detector.DetectionType.POS_YAW_LEFT) {
            return 51;
        } else if (megvilDetectionType == Detector.DetectionType.POS_YAW_RIGHT) {
            return 52;
        } else if (megvilDetectionType == Detector.DetectionType.POS_YAW) {
            return 60;
        } else if (megvilDetectionType == Detector.DetectionType.POS_PITCH_DOWN) {
            return 54;
        } else {
            return 0;
        }
    }

    /**
     * Translate the megvil action list to number code list.
     *
     * @param detectionTypes megvil detection type list.
     * @return action code list.
     */
    public static ArrayList<Integer> toActionCodes(@NonNull ArrayList<Detector.DetectionType> detectionTypes) {
        // One code per input type, in input order; an empty list gives an empty list. A null list
        // throws, and null elements become 0.
        ArrayList<Integer> codes = new ArrayList<Integer>();
        Iterator<Detector.DetectionType> iterator = detectionTypes.iterator();

        while (iterator.hasNext()) {
            Detector.DetectionType type = iterator.next();
            codes.add(toActionCode(type));
        }

        return codes;
    }

}
