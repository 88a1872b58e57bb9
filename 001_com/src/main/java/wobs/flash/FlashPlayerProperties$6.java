package wobs.flash;

import com.galnotec.undo.UndoableIntegerEdit;

final class FlashPlayerProperties$6 extends UndoableIntegerEdit {
        final FlashPlayerProperties properties;

        FlashPlayerProperties$6(FlashPlayerProperties properties, int startupMode, int m) {
            super(startupMode, m);
            this.properties = properties;
        }
        public void setValue(int start) {
            properties.setStartupMode(start);
        }
    }
