/*
 * Stand-in for the wizard library's Wizard (outside code that no registry serves): shows its steps one at a
 * time as fragments in a container of the activity. A step moves on with goNext(); the listener hears of each
 * move, and the finish listener of the move past the last step.
 */
package lib.wizard.core;

import android.support.v7.app.AppCompatActivity;

public class Wizard {
    private final Builder builder;
    private int current;

    private Wizard(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        showStep(0);
    }

    public void goNext() {
        if (current + 1 >= builder.steps.length) {
            if (builder.finishListener != null) builder.finishListener.onFinish();
            return;
        }
        if (builder.stepChangeListener != null) builder.stepChangeListener.onStepChanged(current + 1, builder.steps[current + 1]);
        showStep(current + 1);
    }

    private void showStep(int step) {
        current = step;
        builder.activity.getSupportFragmentManager().beginTransaction()
                .replace(builder.containerId, builder.steps[step])
                .commit();
    }

    public static class Builder {
        private final AppCompatActivity activity;
        private final WizardStep[] steps;
        private int containerId;
        private StepChangeListener stepChangeListener;
        private FinishListener finishListener;

        public Builder(AppCompatActivity activity, WizardStep... steps) {
            this.activity = activity;
            this.steps = steps;
        }

        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setStepChangeListener(StepChangeListener listener) {
            this.stepChangeListener = listener;
            return this;
        }

        public Builder setFinishListener(FinishListener listener) {
            this.finishListener = listener;
            return this;
        }

        public Wizard build() {
            return new Wizard(this);
        }
    }
}
