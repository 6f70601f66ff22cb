/*
 * Drives the two-step create-and-confirm flow. Step 1 accepts a drawing of at least four cells,
 * converts it to cell indexes and asks for confirmation. Step 2 compares the second drawing with
 * the first and either saves it through the model and finishes the view, or shows an error and
 * returns to step 1. The step and the first pattern are the only state kept between calls.
 */
package com.solmero.android.drprotection.gesture;

import com.solmero.android.drprotection.utils.GesturePatternUtils;
import com.solmero.android.drprotection.utils.LockPatternUtils;

import java.util.List;

public class CreateGesturePresenter implements CreateGestureContact.Presenter {

    private CreateGestureContact.View view;
    private CreateGestureContact.Model model;

    /**
     * 1 while waiting for the first drawing, 2 while waiting for the confirming one; set back to 1
     * after a mismatch.
     */
    private int step = 1;
    /**
     * Index form of the first drawing; set in step 1 and cleared to null after a failed
     * confirmation.
     */
    private List<Integer> pattern;

    public CreateGesturePresenter(CreateGestureContact.View view, CreateGestureContact.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void onPatternDetected(List<LockPatternUtils.Cell> pattern) {
        if (pattern == null) return;

        // Only the first drawing is length-checked; e.g. a 3-cell stroke shows the too-short hint,
        // is wiped after the error delay, and step stays 1.
        if (step == 1 && pattern.size() < 4) {
            view.showTooShortHint();
            view.showErrorAndReset();
            return;
        }

        if (step == 1) {
            this.pattern = GesturePatternUtils.toIndexes(pattern);
            view.showPattern(this.pattern);
            view.showConfirmHint();
            // Clears the large drawing view while the preview keeps showing the first pattern for
            // reference.
            view.clearPattern();
            step = 2;
        } else if (step == 2) {
            List<Integer> secondPattern = GesturePatternUtils.toIndexes(pattern);
            view.showPattern(secondPattern);
            // The size check short-circuits before isSamePattern, so drawings of different lengths
            // count as a mismatch; e.g. 5 cells then 4 cells takes the else branch.
            if (secondPattern.size()==this.pattern.size() && GesturePatternUtils.isSamePattern(this.pattern, secondPattern)) {
                // Saving comes before finishWithResult, which sets resultSet so the view's
                // finish() keeps what was just stored.
                model.saveGesture(this.pattern);

                view.showSuccessToast();
                view.finishWithResult();
            } else {
                view.showWrongHint();
                view.showErrorAndReset();

                step = 1;
                this.pattern = null;
            }
        }
    }

    @Override
    public void reset() {
        model.clearGesture();
    }

    static class State {
        private State() {}
    }
}
