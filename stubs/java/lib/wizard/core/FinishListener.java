/* Stand-in for the wizard library (see Wizard): told when the last step moves on. */
package lib.wizard.core;

public interface FinishListener {
    void onFinish();
}
