/*
 * Moves one port up or down by one place in a list while keeping a parallel list of display
 * entries at the same indices.
 */
package com.galnotec.gui;

import com.galnotec.project.Port;

import java.util.Vector;

class ConnectionMoveItem {
  Vector items; Port port; boolean moveUp; Vector displayItems;
      final WobPortsDialog owner;
  ConnectionMoveItem(WobPortsDialog owner, Vector items, Port port, boolean moveUp, Vector displayItems){
    this.owner = owner;
    this.items=items;
    this.port=port;
    this.moveUp=moveUp;
    this.displayItems=displayItems;
  }
  /**
   * Precondition: the port is present, and is not first when moving up or last when moving down.
   * Otherwise indexOf, remove or insertElementAt throws. Example: index 2 of 5, moving down, lands
   * at 3.
   */
  public void shift(){
    int index=items.indexOf(port);
    items.remove(index);
    Object displayItem=displayItems.remove(index);
    if (moveUp){
      items.insertElementAt(port,index-1);
      displayItems.insertElementAt(displayItem,index-1);
    } else {
      items.insertElementAt(port,index+1);
      displayItems.insertElementAt(displayItem,index+1);
    }
  }
}
