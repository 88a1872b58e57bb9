package wobs.folder.player;

import com.galnotec.player.Wob;

/**
 * A folder of the wob tree: it only groups its children and has no data or ports of its own.
 */
public class FolderWob extends Wob {
}
