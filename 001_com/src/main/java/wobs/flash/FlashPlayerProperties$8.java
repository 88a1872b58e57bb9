package wobs.flash;

import com.galnotec.undo.UndoableBooleanEdit;

final class FlashPlayerProperties$8 extends UndoableBooleanEdit {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$8(FlashPlayerProperties properties, boolean transparentBg,
                boolean transparentBg2) {
                    super(transparentBg, transparentBg2);
            this.properties = properties;
        }
        public void setValue(boolean transparent) {
            properties.setTransparentBg(transparent);
        }
    }
