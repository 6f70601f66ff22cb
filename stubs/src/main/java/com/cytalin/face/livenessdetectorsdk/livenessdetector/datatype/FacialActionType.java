// A stand-in for the Cytalin face SDK: the resource names of the hint for each action code (1 mouth
// open, 3 eyes closed, 51 head left, 52 head right, 53 head up, 60 head shake; others the normal hint).
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import java.util.Collections;
import java.util.List;

public class FacialActionType {

    /** The name of the hint's string and audio clip. */
    public static String getStringResourceName(int action) {
        switch (action) {
            case 1:
                return "cytalin_step_hint_mouthopen";
            case 3:
                return "cytalin_step_hint_eyeclose";
            case 51:
                return "cytalin_step_hint_headleft";
            case 52:
                return "cytalin_step_hint_headright";
            case 53:
                return "cytalin_step_hint_headup";
            case 60:
                return "cytalin_step_hint_headshake";
            default:
                return "cytalin_step_hint_normal";
        }
    }

    /** The names of the drawables that the hint animation shows in turn: the hint's own picture. */
    public static List<String> getStepHintAnimationList(int action) {
        return Collections.singletonList(getStringResourceName(action));
    }
}
