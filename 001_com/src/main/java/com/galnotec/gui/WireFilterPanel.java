/*
 * Builds a search form for the wires of the active project and lists the matches in a table.
 * Combos for color, connection, lock state and scope sit beside two pickers for source and
 * destination wob and port. refreshFilters fills the wob pickers from the project and their port
 * lists from the wob descriptors. applyFilter walks the wobs in scope, tests each wire against
 * every active filter and adds the survivors to the table model, and selectWire brings a listed
 * wire back into view if it still exists. Label, message and pattern texts pass through decrypt.
 */
package com.galnotec.gui;

import com.galnotec.PortConfig;
import com.galnotec.WobHandler;
import com.galnotec.WobDescriptor;
import com.galnotec.gui.misc.LowHighBorder;
import com.galnotec.project.Project;
import com.galnotec.project.WireModel;
import com.galnotec.project.WobModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

class WireFilterPanel extends JPanel
{
  /**
   * Index 0 means any color; index i selects WireModel.colorIDs[i - 1], the id of colorNames[i -
   * 1] shown at that position.
   */
  private JComboBox colorCombo = null;
  // 0=Any, 1=Yes, 2=No
  private JComboBox connectedCombo = null;
  // 0=Any, 1=Yes, 2=No
  private JComboBox lockedCombo = null;
  // 0=Root, 1=Opened, 2=Children
  private JComboBox scopeCombo = null;
  // Source wob and port
  private JComboBox fromWobCombo = null;
  private JComboBox fromPortCombo = null;
  
  // Destination wob and port
  private JComboBox toWobCombo = null;
  private JComboBox toPortCombo = null;  
  
  JTable wireTable;
  WireTableModel wireTableModel;
  
  private JLabel statusLabel = null;
  
  /**
   * Selected indices of connectedCombo and lockedCombo; STATE_ANY skips that test entirely.
   */
  private static final int STATE_ANY = 0;
  private static final int STATE_YES = 1;
  private static final int STATE_NO = 2;
  
  /**
   * Indices of scopeCombo; applyFilter treats any index other than ROOT or OPENED as CHILDREN.
   */
  private static final int SCOPE_ROOT = 0;
  private static final int SCOPE_OPENED = 1;
  private static final int SCOPE_CHILDREN = 2;
  
  /**
   * Used as parent of the message dialog and passed to the listeners and renderers built here;
   * applyFilter clears its updating flag when done.
   */
  final PropertiesDialog2 owner;

  //
  // Constructor
  //
  public WireFilterPanel(PropertiesDialog2 owner)
  {
  super();
  this.owner = owner;
  
  setLayout(new GridBagLayout());
  // One GridBagConstraints is reused for every cell, so values left by the previous add carry into
  // the next unless a section resets them.
  GridBagConstraints c = new GridBagConstraints();
  c.weightx = 1.0;
  c.weighty = 1.0;
  c.insets = new Insets(5, 5, 5, 5);
  c.anchor = c.EAST;
  
  // COLOR
  c.gridx = 0;
  c.gridy = 0;
  c.gridwidth = 1;
  // Extra top gap on the first row only; the next rows set the inset back to 5.
  c.insets = new Insets(12, 5, 5, 5);
  add(new JLabel(decrypt("")), c);
 
  // One slot longer than colorNames so that position 0 can hold the no-filter entry.
  String[] colorComboList = new String[WireModel.colorNames.length + 1];
  colorComboList[0] = decrypt("");
  
  for (int i = 0; i < WireModel.colorNames.length; i++)
  {
  colorComboList[i + 1] = WireModel.colorNames[i];
  }
  
  colorCombo = new JComboBox(colorComboList);
  
  c.gridx = 1;
  // Column 1 weight 1000 against column 0's 1 gives nearly all extra width to the combos rather
  // than the labels; the picker column later outweighs both with 100000.
  c.weightx = 1000.0;
  c.gridwidth = 1;
  c.fill = c.HORIZONTAL;
  add(colorCombo, c);

  // CONNECTION
  c.weightx = 1.0;
  c.insets = new Insets(5, 5, 5, 5);
  c.anchor = c.EAST;
  c.gridx = 0;
  c.gridy = 1;
  c.fill = c.NONE;
  c.gridwidth = 1;
  add(new JLabel(decrypt("")), c);
  
  connectedCombo = new JComboBox(new String[]{decrypt(""), decrypt(""), decrypt("")});
  
  c.gridx = 1;
  c.weightx = 1000.0;
  c.gridwidth = 1;
  c.fill = c.HORIZONTAL;
  add(connectedCombo, c);  
  
  // LOCKED
  c.weightx = 1.0;
  c.insets = new Insets(5, 5, 5, 5);
  c.gridx = 0;
  c.gridy = 2;
  c.gridwidth = 1;
  c.fill = c.NONE;
  add(new JLabel(decrypt("")), c);
 
  lockedCombo = new JComboBox(new String[]{decrypt(""), decrypt(""), decrypt("")});
  
  c.gridx = 1;
  c.weightx = 1000;
  c.gridwidth = 1;
  c.fill = c.HORIZONTAL;
  add(lockedCombo, c); 
  
  // SCOPE
  c.weightx = 1.0;
  c.gridx = 0;
  c.gridy = 3;
  c.gridwidth = 1;
  c.anchor = c.NORTHEAST;
  c.fill = c.NONE;
  add(new JLabel(decrypt("")), c);
 
  scopeCombo = new JComboBox(new String[]{decrypt(""), decrypt(""), decrypt("")});
  
  c.gridx = 1;
  c.gridwidth = 1;
  c.weightx = 1000;
  // The scope row gets weighty 1000, so of the four filter rows it takes the spare height, and the
  // NORTHEAST anchor keeps its label at the top.
  c.weighty = 1000;
  c.fill = c.HORIZONTAL;
  add(scopeCombo, c);
 
  // WOBBLOCKS & PORTS
  c.weightx = 1;
  c.weighty = 1;
    
  // OUT

  fromWobCombo = new JComboBox();
  // Only the two wob pickers get item listeners; the port combos are just read when the filter is
  // applied.
  fromWobCombo.addItemListener(new GraphItemChangeListener(this, owner));
  fromPortCombo = new JComboBox();
  // Port combos are editable so a typed pattern can stand in for a listed port; applyFilter
  // matches their text as a wildcard.
  fromPortCombo.setEditable(true);
  
  // IN
  
  toWobCombo = new JComboBox();
  toWobCombo.addItemListener(new ViewItemChangeListener(this, owner));
  toPortCombo = new JComboBox();
  toPortCombo.setEditable(true);

  JComponent wpOut2 = createPortPanel(decrypt(""), fromWobCombo, fromPortCombo);
  // Fixes the width at 250 while keeping the height the layout computed, so both picker panels
  // share the same width.
  wpOut2.setPreferredSize(new Dimension(250, wpOut2.getPreferredSize().height));
  
  JComponent wpIn2 = createPortPanel(decrypt(""), toWobCombo, toPortCombo);
  wpIn2.setPreferredSize(new Dimension(250, wpIn2.getPreferredSize().height));
  
    Box box = Box.createVerticalBox();
    box.add(wpOut2);
    box.add(wpIn2);
    
  // ADD picker
  c.gridx = 2;
  c.gridy = 0;
  c.gridwidth = 1;
  // The picker box spans rows 0 to 3 in column 2, beside the four filter rows, and its weightx of
  // 100000 gives this column most of the spare width.
  c.gridheight = 4;
  c.weightx = 100000;
  c.anchor = c.NORTH;
  c.fill = c.HORIZONTAL;
  c.insets = new Insets(5, 20, 5, 5);
  add(box, c);
  // Restores the insets so the 20-pixel left gap of the picker cell does not leak into later
  // cells.
  c.insets = new Insets(5, 5, 5, 5);

  // RESULTS
  c.weightx = 1.0;

  wireTableModel = new WireTableModel(this);
  wireTable = new WireTable(this, wireTableModel, owner);
  wireTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  // Registers the icon renderer for columns whose class is PortListItem; a throwaway instance
  // supplies that class object.
  wireTable.setDefaultRenderer((new PortListItem(owner, null)).getClass(), new IconLabelRenderer(owner));
  JScrollPane jspRes = new JScrollPane(wireTable);

  wireTable.setFillsViewportHeight(true);
  wireTable.setShowHorizontalLines(false);
  wireTable.setShowVerticalLines(false);

  RowMouseAdapter mouseAdapter = new RowMouseAdapter(this, owner);
  wireTable.getSelectionModel().addListSelectionListener(new GraphRowSelectionListener(this, owner));
  wireTable.addMouseListener(mouseAdapter);

  jspRes.setPreferredSize(new Dimension(600, 150));
  wireTable.getColumnModel().getColumn(0).setPreferredWidth(200);
  // Column 1 is capped at 20 pixels; the other columns only get preferred widths.
  wireTable.getColumnModel().getColumn(1).setMaxWidth(20);
  wireTable.getColumnModel().getColumn(2).setPreferredWidth(350);
  wireTable.getColumnModel().getColumn(3).setPreferredWidth(70);

  jspRes.setBorder(new LineBorder(Color.GRAY));
  // Row 5 with weighty 100000 takes almost all spare height, so resizing the dialog mainly grows
  // the result table.
  c.weighty = 100000;
  c.gridx = 0;
  c.gridwidth = 3;
  c.gridheight = 1;
  c.insets = new Insets(20, 5, 0, 5);
  c.fill = c.BOTH;
  c.gridy = 5;
  add(jspRes, c);

  // STATUS
  statusLabel = new JLabel();
  statusLabel.setBorder(BorderFactory.createCompoundBorder(new LowHighBorder(true), BorderFactory.createEmptyBorder(0, 10, 0, 0)));
  // Preferred width 0 keeps long status text from widening the layout; the HORIZONTAL fill still
  // stretches the bar to full width, and the height stays 17.
  statusLabel.setPreferredSize(new Dimension(0, 17));

  JPanel statusBar = new JPanel();
  statusBar.setLayout(new BorderLayout());
  statusBar.add(decrypt(""), statusLabel);

  c.weighty = 1;
  c.gridx = 0;
  c.gridwidth = 3;
  c.insets = new Insets(0, 5, 5, 5);
  c.fill = c.HORIZONTAL;
  c.gridy = 6;
  add(statusBar, c);

  // Fills the wob and port pickers once every combo exists, so the wob combos hold at least one
  // entry from here on.
  refreshFilters();
  }  

  //
  // Create Panel helper method
  //
  private JComponent createPortPanel(String s, JComboBox wob, JComboBox port)
  {
  // Two rows of label and combo, the wob combo in row 0 and the port combo in row 1, framed by an
  // etched border titled with s.
  JPanel wobPortPanel = new JPanel();
  wobPortPanel.setBorder(new TitledBorder(new EtchedBorder(), s));
  wobPortPanel.setLayout(new GridBagLayout());
  GridBagConstraints c = new GridBagConstraints();
  c.weightx = 1.0;
  c.weighty = 1.0;
  c.insets = new Insets(0, 5, 5, 5);
  c.gridx = 0;
  c.gridy = 0;
  c.weightx = 1.0;
  c.anchor = c.EAST;
  wobPortPanel.add(new JLabel(decrypt("")), c);
  c.anchor = c.EAST;
  c.gridx = 1;
  c.weightx = 1000.0;
  c.fill = c.HORIZONTAL;

  wobPortPanel.add(wob, c);

  c.insets = new Insets(5, 5, 5, 5);
  c.gridx = 0;
  c.gridy = 1;
  c.weightx = 1.0;
  c.fill = c.NONE;
  c.anchor = c.EAST;
  wobPortPanel.add(new JLabel(decrypt("")), c);
  c.anchor = c.EAST;
  c.gridx = 1;
  c.weightx = 1000.0;
  c.fill = c.HORIZONTAL;
  wobPortPanel.add(port, c);
  
  return wobPortPanel;
  }
  
  /**
   * Looks up the row's wire and goes on only if isWireListed still finds it; otherwise an
   * information dialog is shown instead.
   */
  void selectWire(int selRow)
  {
  WireModel wm = wireTableModel.getWire(selRow);
  if(isWireListed(wm))
  {
  WobModel root = wm.getSourceWobModel();

  // A source wob without a parent skips the explore call.
  if(root.getParent() != null)
  {
  root.getParent().explore();
  }
  
  // invokeLater runs the update on the event thread after the events already queued, including any
  // the explore call posted.
  SwingUtilities.invokeLater(new WireModelUpdater(this, wm));
  }
  else
  {
  JOptionPane.showMessageDialog(this.owner, decrypt(""), decrypt(""), JOptionPane.INFORMATION_MESSAGE);
  }
  }
  /**
   * Returns every filter to index 0, which exists because fillWobBox always adds the empty entry;
   * the port combos are emptied rather than reset.
   */
  protected void resetSelections()
  {
  colorCombo.setSelectedIndex(0);
  connectedCombo.setSelectedIndex(0);
  lockedCombo.setSelectedIndex(0);
  
  scopeCombo.setSelectedIndex(0);
  fromWobCombo.setSelectedIndex(0);
  toWobCombo.setSelectedIndex(0);
  fromPortCombo.removeAllItems();
  toPortCombo.removeAllItems();
  }

  
  /**
   * False when the wire has no source wob, when that wob is outside the active project, or when
   * the wob's wire list no longer contains the wire.
   */
  private boolean isWireListed(WireModel wm)
  {
  boolean ok = false;
  WobModel sourceWob = wm.getSourceWobModel();
 
  if(sourceWob != null && PropertiesDialog2.isInActiveProject(wm.getSourceWobModel()))
  {
  ok = sourceWob.getWires(true).contains(wm);
  }
  
  return ok;
  }
  
  private void setStatus(String msg)
  {
  // Guards calls made before the constructor has created the label.
  if(statusLabel != null)
  statusLabel.setText(msg);
  }
  
  /**
   * Refills both wob pickers, each of which already refreshes the port boxes, then refreshes the
   * port boxes once more and repaints the dialog if its instance exists.
   */
  public void refreshFilters()
  {
  fillWobBox(fromWobCombo);
  fillWobBox(toWobCombo);
  refreshPortBoxes();
  
  if(PropertiesDialog2.instance != null)
  PropertiesDialog2.instance.repaint();
  }
   
  /**
   * Requires an active project; collects every descendant of its root wob as the source of the
   * choices.
   */
  private void fillWobBox(JComboBox wobBox)
  {
    Vector<WobModel> wobModels = new Vector<WobModel>();
    WF mainFrame = WF.mainFrame;
    mainFrame.getActiveProject().getRootWobModel().addDescendants(wobModels);
  
    // Fill a set of non-ambiguous WOB ids
    HashSet<String> wobSet = new HashSet<String>();
    Enumeration wdm = wobModels.elements();
  
    while(wdm.hasMoreElements())
    {
    WobModel wm = (WobModel)wdm.nextElement();
    // A set, so wobs sharing an id give one entry; for example five wobs with the same id become a
    // single item.
    wobSet.add(wm.getId());
    }
    
    // Fetch "nice" names
    Vector<NamedValue> wobNames = new Vector<NamedValue>();
    
    // Add empty entry
    wobNames.add(new NamedValue(owner, null, decrypt("")));
    
    // Retrieve values
    for(String key : wobSet)
    {
    // The entry text is the birth name of the descriptor looked up by that id.
    WobDescriptor overview = WobHandler.getFastAccessData(key);
    wobNames.add(new NamedValue(owner, key, overview.getBirthName()));
    }
        
    // Sorted by NamedValue's own ordering, which also decides where the empty entry ends up.
    Collections.sort(wobNames);
  
    // Do the UI stuff
    int selIndex = 0;
    int index = 0;
    
    // Remembers the current choice so it can be found again by key after the combo is rebuilt.
    NamedValue selWob = (NamedValue)wobBox.getSelectedItem();
    wobBox.removeAllItems();
    
    Enumeration en = wobNames.elements();
      
    while(en.hasMoreElements())
    {
    NamedValue wb = (NamedValue)en.nextElement();
      
    // Matched by key, not by object, since all entries are new NamedValue instances; a kept key
    // found at sorted position 4 gives selIndex 4, while a key no longer in the project leaves
    // selIndex 0.
    if(selWob != null && wb.key != null && wb.key.equals(selWob.key))
    {
      selIndex = index;
    }
      
    wobBox.addItem(wb);
    index++;
    }
      
    wobBox.setSelectedIndex(selIndex);
   
   refreshPortBoxes();
  
  if(PropertiesDialog2.instance != null)
  PropertiesDialog2.instance.repaint();
  }
  
  // Update port boxes
  final void refreshPortBoxes()
  {
  // A picker on the empty entry has a null key and leaves its port box as it is, so the ports of
  // an earlier wob stay listed.
  NamedValue selWob = (NamedValue)fromWobCombo.getSelectedItem();
  
  if(selWob != null && selWob.key != null)
  {
  fillPortBox(fromPortCombo, selWob.key, true);
  }
    
  selWob = (NamedValue)toWobCombo.getSelectedItem();
  
  if(selWob != null && selWob.key != null)
  {
  fillPortBox(toPortCombo, selWob.key, false);
  }
  }
  
  private void fillPortBox(JComboBox portBox, String wobKey, boolean realOutport)
  {
   // Saves the current port text before clearing, since the editable combo may hold a typed
   // pattern.
   String selPort = (String)portBox.getSelectedItem();
   
   portBox.removeAllItems();
   
   Vector<String> ports = new Vector<String>();
   
   WobDescriptor wobInfo = WobHandler.getFastAccessData(wobKey);
   // realOutport chooses the descriptor's outport configurations for the source picker and its
   // inport configurations for the destination picker.
   Enumeration pcs = realOutport ? wobInfo.getOutportConfigurations() : wobInfo.getInportConfigurations();

   while(pcs.hasMoreElements())
   {
   PortConfig pc = (PortConfig)pcs.nextElement();
   
   String pName = pc.getName();
   
   // Clean up name
   pName = pName.replaceAll(decrypt(""), "");
   pName = pName.replaceAll(decrypt(""), "");
   pName = pName.replaceAll(decrypt(""), "");
   
   // Duplicates are dropped after the three regex removals, so names that differ only in removed
   // parts appear once.
   if(!ports.contains(pName))
   {
   ports.add(pName);
   }
   }
   
   // Natural String order, which is case-sensitive.
   Collections.sort(ports);

   Enumeration ho = ports.elements();

   while(ho.hasMoreElements())
   {
   portBox.addItem((String)ho.nextElement());
   }
      
   // An editable JComboBox accepts a selected item that is not in its list, so a typed pattern
   // survives the refresh.
   portBox.setSelectedItem(selPort);
  }
  
  /**
   * Clears the table, gathers the wobs in scope, then keeps each wire that passes every active
   * filter and counts the hits.
   */
  public void applyFilter()
  {
  setStatus(decrypt(""));
  wireTableModel.clearWires();
  int cSel = connectedCombo.getSelectedIndex();
  
  int lSel = lockedCombo.getSelectedIndex();
  int scopeSel = scopeCombo.getSelectedIndex();
  
  NamedValue selectFromWob = (NamedValue)fromWobCombo.getSelectedItem();
 
  NamedValue selectToWob = (NamedValue)toWobCombo.getSelectedItem();
  
  Vector<WobModel> wobModels = new Vector<WobModel>();
  
  
  WF mainFrame = WF.mainFrame;
  Project proj = mainFrame.getActiveProject();
  
  // ROOT scans every descendant of the project's root wob, OPENED every descendant of the wob
  // opened in the explorer, and any other index only that wob's direct children.
  if(scopeSel == WireFilterPanel.SCOPE_ROOT)
  proj.getRootWobModel().addDescendants(wobModels);
  else if(scopeSel == WireFilterPanel.SCOPE_OPENED)
  proj.getWobExplorer().getOpenedWobModel().addDescendants(wobModels);
  else
  wobModels.addAll(proj.getWobExplorer().getOpenedWobModel().getChildren());
  
  int hits = 0;
  
  // Check the wires of every wob in scope
  Enumeration enu = wobModels.elements();

  while(enu.hasMoreElements())
  {
  WobModel wData = (WobModel)enu.nextElement();
  
  // getWires(true) is the same list isWireListed checks later, so a listed wire is judged against
  // the list it was found in.
  Vector<WireModel> wires = wData.getWires(true);
    
  if(wires.size() > 0)
  {
  Enumeration enVu = wires.elements();
      
  while(enVu.hasMoreElements())
  {
  WireModel wm = (WireModel)enVu.nextElement();
  boolean addWire = true;
      
  // The checks run in order and the first one that fails rejects the wire; color index 0 skips the
  // color test, while index 2 for example requires getColorID equal to colorIDs[1].
  if(colorCombo.getSelectedIndex() != 0 && wm.getColorID() != WireModel.colorIDs[colorCombo.getSelectedIndex() - 1])
  {
  addWire = false;
  }
  else if(cSel == WireFilterPanel.STATE_YES && !wm.isEnabled())
  {
  addWire = false;
  }
  else if(cSel == WireFilterPanel.STATE_NO && wm.isEnabled())
  {
  addWire = false;
  }
  else if(lSel == WireFilterPanel.STATE_YES && !wm.isBreakPoint())
  {
  addWire = false;
  }
  else if(lSel == WireFilterPanel.STATE_NO && wm.isBreakPoint())
  {
  addWire = false;
  }
  else if(!selectFromWob.isNull() && !wm.getPort1().getWobModel().getId().equals(selectFromWob.key))
  {
  addWire = false;
  }
  else
  {
  // Blank port text means no port filter; otherwise the trimmed, lowercased text is matched as a
  // wildcard against the lowercased full port name with one regex removed.
  if(fromPortCombo.getSelectedItem() != null)
  {
  String portNamePart = ((String)fromPortCombo.getSelectedItem()).trim().toLowerCase();
  
  if(!portNamePart.equals(""))
  {
  boolean matches = PropertiesDialog2.matchesWildcard(portNamePart, wm.getPort1().getFullName().toLowerCase().replaceAll(decrypt(""), ""));
  
  if(!matches)
  {
  addWire = false;
  }
  }
  }
  } // Port 1 wob
  // The destination tests run only for wires that passed every source test; the empty branch
  // leaves addWire false.
  if(!addWire)
  {
  }
  else if(!selectToWob.isNull() && !wm.getPort2().getWobModel().getId().equals(selectToWob.key))
  {
  addWire = false;
  }
  else
  {
  // Same wildcard rule as for the source port, applied to port 2 of the wire.
  if(toPortCombo.getSelectedItem() != null)
  {
  String portNamePart = ((String)toPortCombo.getSelectedItem()).trim().toLowerCase();
  
  if(!portNamePart.equals(""))
  {
  boolean matches = PropertiesDialog2.matchesWildcard(portNamePart, wm.getPort2().getFullName().toLowerCase().replaceAll(decrypt(""), ""));
  
  if(!matches)
  {
  addWire = false;
  }
  }
  }
  }  // Port 2 wob
      
  if(addWire)
  {
  wireTableModel.addWire(wm);
  hits++;
  }
  }
  }
  }

  // The status shows the hit count followed by a fixed suffix.
  setStatus(hits + decrypt(""));
  // Clears the owner's updating flag once the table has been refilled.
  owner.updating = false;
  }
  
  /**
   * XORs each character with a key chosen by its position modulo 5; the length stays the same and
   * applying it twice returns the input.
   */
  private static String decrypt(String ciphertext)
  {
  char[] message = ciphertext.toCharArray();
  int MOD = 5;

  for(int i=0; i < message.length; i++)
  {
  switch(i%MOD) {
  case 0: message[i] = (char)(message[i]^9); break;
  case 1: message[i] = (char)(message[i]^52); break;
  case 2: message[i] = (char)(message[i]^37); break;
  case 3: message[i] = (char)(message[i]^67); break;
  case 4: message[i] = (char)(message[i]^9); break;
  }
  }

  return new String(message);
  }
}
