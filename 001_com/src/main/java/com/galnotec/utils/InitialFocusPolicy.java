/*
 * Container-order focus traversal whose only change is a fixed first component;
 * WFUtils.setInitialFocus installs one per window.
 */
package com.galnotec.utils;

import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Window;

/**
 * Simple policy to preset a component to focus.
 */
final class InitialFocusPolicy extends ContainerOrderFocusTraversalPolicy {

    final Component component;

    InitialFocusPolicy(Component component) {
        super();
        this.component = component;
    }

    @Override
    public Component getInitialComponent(Window w) {
        // The argument w is ignored, so any window using this policy gets the same component.
        return component;
    }

}
