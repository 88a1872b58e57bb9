package wobs.painter;

import com.galnotec.undo.UndoableBooleanEdit;

final class PainterProperties$3 extends UndoableBooleanEdit {
    final PainterProperties owner;

    PainterProperties$3(PainterProperties painterproperties, boolean flag, boolean flag1) {
        super(flag, flag1);
        owner = painterproperties;
    }

    @Override
    public void setValue(boolean flag) {
        owner.setUndoEnabled(flag);
    }
}
