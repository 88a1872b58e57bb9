package wobs.scene3d;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GBC simplifies using GridBagLayout, by providing static method for
 * creating GridBagConstraint objects
 */
public class GBC extends GridBagConstraints {

    private static final long serialVersionUID = 1837155110577582356L;

    /**
     * Simply build new GridBagConstraints with the parameters given
     */
    public static final GridBagConstraints create(
        int gridx,
        int gridy,
        int gridwidth,
        int gridheight,
        double weightx,
        double weighty,
        int anchor,
        int fill,
        int leftInset,
        int rightInset,
        int topInset,
        int bottomInset) {
        return new GridBagConstraints(
            gridx,
            gridy,
            gridwidth,
            gridheight,
            weightx,
            weighty,
            anchor,
            fill,
            new Insets(topInset, leftInset, bottomInset, rightInset),
            0,
            0);
    }
}
