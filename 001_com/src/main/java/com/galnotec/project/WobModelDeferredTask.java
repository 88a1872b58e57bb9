/*
 * Runnable that, when run, makes its WobModel fire a property change named by a decoded string,
 * passing the task itself as the value.
 */
package com.galnotec.project;

final class WobModelDeferredTask implements Runnable {
	final WobModel model;

	WobModelDeferredTask(WobModel model){
		this.model = model;
	}

	public void run() {
		// The value handed to listeners is this task object, not a value taken from the model.
		this.model.firePropertyChange(decodeString(""), this);
	}

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encodedString) {
        char[] chars = encodedString.toCharArray();
        int len = chars.length;
        // The key repeats every five chars: index 5 reuses the case 0 key, and XORing twice with
        // the same key gives back the input.
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 'h';
                    break;
                case 1:
                    key = ']';
                    break;
                case 2:
                    key = '.';
                    break;
                case 3:
                    key = '^';
                    break;
                default:
                    key = '<';
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
}
