package wobs.scene3d.player;

import java.io.InputStream;
import java.net.URL;

/**
 * What a scene needs from the component that shows it: resources,
 * textures, links, scene loading and status output.
 */
public interface Browser {
    InputStream getResource(URL url);

    Texture3D loadTexture(String baseUrl, String maskUrl);

    void loadURL(String[] url, String[] target);

    X3DScene loadScene(String url);

    X3DScene getScene();

    void replaceScene(X3DScene scene);

    void showStatus(String status);

    void displayText(String text);

    boolean isStopped();
}
