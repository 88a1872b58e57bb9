/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galnotec.gui;

class PlaceholderClass {
}
