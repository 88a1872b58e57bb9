package wobs.scene3d.util;

final class IntWrapper$1
    extends IntWrapper
{

    public IntWrapper add(int i)
    {
        return this;
    }

    IntWrapper$1(int i)
    {
        super(i, null);
    }
}
