/*
 * Supplies a do-nothing Browser for tests: each loader returns null, isStopped reports false, and
 * the display, status and navigation calls ignore their arguments. Only the constructor does work,
 * turning a local path into baseUrl.
 */
package wobs.scene3d.playertests;

import com.galnotec.player.WfImage;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import wobs.scene3d.player.Browser;
import wobs.scene3d.player.Texture3D;
import wobs.scene3d.player.X3DScene;

public class TestBrowser implements Browser {
	
	URL baseUrl;
	
	public TestBrowser() {
		try {
			// File.toURL builds the URL from the path; a MalformedURLException is printed and
			// leaves baseUrl null.
			baseUrl = new File(decodeString("")).toURL();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public WfImage loadImage(String arg0, int arg1) {
		return null;
	}
	
	public InputStream getResource(URL arg0) {
		return null;
	}

	public Texture3D loadTexture(String arg0, String arg1) {
		return null;
	}

	public void loadURL(String[] arg0, String[] arg1) { }
	
	public void showStatus(String arg0) { }

	public X3DScene getScene() {
		return null;
	}

	public X3DScene loadScene(String arg0) {
		return null;
	}

	public void replaceScene(X3DScene arg0) { }

	public boolean isStopped() {
		return false;
	}

	public void displayText(String arg0) { }

	/**
	 * Five-key XOR decoder, the same form as the helpers in the other test classes but with its
	 * own key.
	 */
	private static String decodeString(String str) {
		char[] ca = str.toCharArray();
		for (int j = 0; j < ca.length; j++) {
			ca[j] ^= 
				(j % 5) == 3 ? 'S' : (j % 5) == 4 ? '\036' : (j % 5) == 1 ? 'z' : (j % 5) == 2 ? 'J' : (j % 5) == 0 ? 'J' : 0;
		}
		return new String(ca);
	}

}
