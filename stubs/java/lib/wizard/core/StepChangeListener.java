/* Stand-in for the wizard library (see Wizard): told of each move to another step, before that step shows. */
package lib.wizard.core;

public interface StepChangeListener {
    void onStepChanged(int step, WizardStep fragment);
}
