package wobs.flash;

import com.galnotec.undo.UndoableIntegerEdit;

final class FlashPlayerProperties$7 extends UndoableIntegerEdit {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$7(FlashPlayerProperties properties, int flashQuality, int m) {
            super(flashQuality, m);
            this.properties = properties;
        }
        public void setValue(int quality) {
            properties.setFlashQuality(quality);
        }
    }
