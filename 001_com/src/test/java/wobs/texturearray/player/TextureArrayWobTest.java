package wobs.texturearray.player;

import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

public class TextureArrayWobTest {

	/** An image that the resource manager cannot load is skipped instead of stopping the inport event. */
	@Test
	public void missingImageIsSkipped() throws Exception {
		ContentFixture f = new ContentFixture(2, "wobs.texturearray.player.TextureArrayWob", "wobs.number.player.NumberWob");
		DataOutputStream out = f.child(1, null);
		out.writeInt(1);			// number of images
		out.writeUTF("missing.png");
		out.writeInt(500);			// duration
		out.writeBoolean(false);	// auto start
		f.end();
		f.child(2, null);
		out.writeDouble(0);
		out.writeBoolean(false);
		f.end();
		f.play();
		f.wob(1).processInportEvent(f.wob(2), 1);
	}
}
