/*
 * Builds the editing view for one map entry: an enable checkbox above a two-tab pane. The entry's
 * own objects create both tabs, the image view first and the settings panel second, with this
 * panel as their owner. refresh keeps the tabs, the second tab's enabled state and the shared
 * summary panel's totals in line with the entry. The checkbox listener receives this panel, the
 * entry and the summary panel.
 */
package com.galnotec.maps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * <p>
 * This is the GUI component that contains the image panel and settings panel.
 *
 */
@SuppressWarnings("serial")
public class MapOptionsPanel extends JPanel {

   private static String unscrambleTabText(String textTab) {
      char[] arrayTab = textTab.toCharArray();
      int intTab = 0;
      int lenTab = arrayTab.length;
      while (intTab < lenTab) {
         arrayTab[intTab] = (char) (((int) arrayTab[intTab]) ^ decodeKey[intTab++ % decodeKeyLength]);
      }
      return new String(arrayTab);
   }

   private static int decodeKeyLength = 5;

   private static int[] decodeKey = { 6, 112, 52, 10, 107 };

   //--------------------------------------------------------------------------

   ImagePanel2 primaryTab;

   SettingsPanel secondaryTab;

   JCheckBox enableCheckBox;

   private final MapDataEntry mapData;

   private final MapSummaryPanel summaryPanel;

   JTabbedPane tabbedPane;

   // true while the constructor is still running
   private boolean constructing = true;

   //--------------------------------------------------------------------------

   public MapOptionsPanel(MapDataEntry mapData, MapSummaryPanel summaryPanel) {
      this.mapData = mapData;
      this.summaryPanel = summaryPanel;

      // createView and createSettingsPanel receive this panel before construction ends; any
      // refresh call reached that way returns early because constructing is still true.
      primaryTab = mapData.getImage().createView(this);
      secondaryTab = mapData.getSettings().createSettingsPanel(this);

      setBorder(BorderFactory.createEmptyBorder());

      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints gc = new GridBagConstraints();

      setLayout(layout);

      gc.weightx = 1;
      gc.weighty = 1;
      gc.insets = new Insets(3, 0, 3, 0);

      // enable-check:
      enableCheckBox = new JCheckBox(unscrambleTabText(""), mapData.isEnabled());
      enableCheckBox.addActionListener(new MapViewActionListener(this, mapData, summaryPanel));

      gc.gridx = 0;
      gc.gridy = 0;
      gc.gridwidth = 1;
      gc.anchor = GridBagConstraints.NORTHWEST;
      add(enableCheckBox, gc);

      // tabs:
      tabbedPane = new JTabbedPane();
      tabbedPane.add(unscrambleTabText(""), primaryTab);
      tabbedPane.add(unscrambleTabText(""), secondaryTab);

      gc.gridy = 1;
      gc.gridwidth = 1;
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.HORIZONTAL;
      add(tabbedPane, gc);

      if (mapData.isEnabled()) {
         // An enabled map opens on the settings tab, index 1.
         tabbedPane.setSelectedIndex(1);
      }
      // The flag is cleared only after every field is set, so the refresh that follows is the
      // first one that does any work.
      constructing = false;
      refresh();
   }

   //--------------------------------------------------------------------------

   /**
    * Refreshes the tabs and the totals of the summary panel.
    */
   public void refresh() {
      if (constructing)
         return;

      primaryTab.refresh();
      // The settings panel is refreshed only for an enabled map.
      if (mapData.isEnabled()) {
         secondaryTab.refresh();
      }
      primaryTab.refresh();

      if (tabbedPane != null) {
         // The settings tab can be selected only while the map is enabled.
         tabbedPane.setEnabledAt(1, mapData.isEnabled());
      }
      summaryPanel.refreshTotals();
      revalidate();
   }

   public MapDataEntry getMapData() {
      return mapData;
   }

   public ImagePanel2 getPrimaryTab() {
      return primaryTab;
   }

   public SettingsPanel getSecondaryTab() {
      return secondaryTab;
   }
}
