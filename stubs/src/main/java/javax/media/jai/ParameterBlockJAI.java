// Stand-in for javax.media.jai.ParameterBlockJAI (Java Advanced Imaging): a parameter block that knows
// the parameter names of its operation (those of the operations the stand-in JAI has, see JAI).
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

public class ParameterBlockJAI extends ParameterBlock {

	private final String[] names;

	public ParameterBlockJAI(String operationName) {
		names = JAI.parameterNames(operationName);
		for (int i = 0; i < names.length; i++)
			add((Object) null);
	}

	public ParameterBlockJAI setParameter(String name, Object value) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name)) {
				set(value, i);
				return this;
			}
		}
		throw new IllegalArgumentException("No parameter " + name);
	}
}
