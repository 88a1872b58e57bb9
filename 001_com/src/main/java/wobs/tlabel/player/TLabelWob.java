/*
 * Player component whose initialization simply runs TComponentWob's, adding nothing of its own.
 */
package wobs.tlabel.player;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

public class TLabelWob extends TComponentWob implements ComponentInterface {

    public void init() {
        super.init();
    }

}
