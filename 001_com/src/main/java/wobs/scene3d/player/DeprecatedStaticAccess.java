package wobs.scene3d.player;

import com.galnotec.player.Wob;

import java.net.URL;

public class DeprecatedStaticAccess {
    /**
     * Get the scene of the running wob registered under the given ID.
     *
     * @param id the ID of the wob
     * @return the scene of that wob
     */
    public static final X3DScene getRunningScene(String id) {
        return ((Scene3DWob) Scene3DWob.sceneRegistry.get(id)).getScene();
    }

    public static X3DScene loadScene(String s) {
        try {
            Scene3DWob wob = (Scene3DWob) Scene3DWob.sceneRegistry.elements().nextElement();
            URL url = new URL(((Wob) wob).getCore().getResourceFolderUrl(), s);
            return wob.loadScene(url.toString());
        } catch (Exception e) {}
        return null;
    }

    public static Texture3D loadImage(String s) {
        return ((Browser) Scene3DWob.sceneRegistry.elements().nextElement()).loadTexture(s, null);
    }

    /**
     * Replace the scene of the running wob registered under the given ID.
     *
     * @param id the ID of the wob
     * @param scene the new scene to put into the wob
     */
    public static void replaceScene(String id, X3DScene scene) {
        ((Scene3DWob) Scene3DWob.sceneRegistry.get(id)).replaceScene(scene);
    }
}
