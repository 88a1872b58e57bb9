/*
 * Mutable integer holder whose mutators return this so calls chain: zero().add(5).increment()
 * holds 6. The value is stored as a long, so intValue keeps only the low 32 bits while longValue
 * keeps any overflow. createConstant returns a subclass whose add, and therefore increment and
 * decrement, leave the value alone, though setValue still changes it.
 */
package wobs.scene3d.util;

public class IntWrapper {
	private long value;

	private IntWrapper(int value) {
		this.value = value;
	}

	public IntWrapper setValue(int value) {
		this.value = value;
		return this;
	}

	public IntWrapper increment() {
		return add(1);
	}

	public IntWrapper decrement() {
		return add(-1);
	}

	public IntWrapper add(int add) {
		value += add;
		return this;
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}

	public static IntWrapper of(int value) {
		return new IntWrapper(value);
	}

	public static IntWrapper zero() {
		return new IntWrapper(0);
	}

	public static IntWrapper createConstant(int value) {
		return new ConstantIntWrapper(value);
	}

	// Lets ConstantIntWrapper reach the private constructor.
	IntWrapper(int value, ConstantIntWrapper marker) {
		this(value);
	}

	private static final class ConstantIntWrapper
	    extends IntWrapper
	{

	    public IntWrapper add(int i)
	    {
	        return this;
	    }

	    ConstantIntWrapper(int i)
	    {
	        super(i, null);
	    }
	}
}
