/*
 * Adapts a Hash$Enum enumeration to java.util.Iterator by forwarding hasNext and next; remove does
 * nothing.
 */
package wobs.scene3d.util;

import java.util.Iterator;

import wobs.scene3d.player.Hash$Enum;

final class EnumIterator implements Iterator {
  private final Hash$Enum iterator;

  EnumIterator(Hash$Enum iterator) {
    this.iterator = iterator;
  }

  public boolean hasNext() {
    return iterator.hasMoreElements();
  }

  public Object next() {
    return iterator.nextElement();
  }

  public void remove() {
  }
}
