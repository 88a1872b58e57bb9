package wobs.scene3d.player;

import java.util.EventListener;

/**
 * Listener for value changes of a field.
 */
public interface X3DFieldEventListener extends EventListener {
    void readableFieldChanged(X3DFieldEvent event);
}
