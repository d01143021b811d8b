/*
 * Stand-in for the wizard library's step (outside code that no registry serves): one page of a Wizard, shown
 * as a fragment in the wizard's container.
 */
package lib.wizard.core;

import android.support.v4.app.Fragment;

public abstract class WizardStep extends Fragment {
}
