/*
 * Shows totals for every map in a MapDataCollection above a sortable, single-selection table of
 * the maps. The table model and its selection listener both hold this panel. refreshTotals runs at
 * the end of construction and from MapOptionsPanel.refresh. It sums capacity and count over the
 * collection, tells the table that every row changed and rewrites the two total labels.
 * formatMessage is a static helper that uses the default locale.
 */
package com.galnotec.maps;

import com.galnotec.player.PlayerTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * <p>
 * This is the GUI component which shows an overview of all loaded maps.
 *
 */
@SuppressWarnings("serial")
public class MapSummaryPanel extends JPanel {

   private static String unscrambleSummaryText(String textSummary) {
      char[] arraySummary = textSummary.toCharArray();
      int intSummary = 0;
      int lenSummary = arraySummary.length;
      while (intSummary < lenSummary) {
         // The index is read before the post-increment, so character i is XORed with decodeKey[i %
         // 5].
         arraySummary[intSummary] = (char) (((int) arraySummary[intSummary]) ^ decodeKey[intSummary++ % decodeKeyLength]);
      }
      return new String(arraySummary);
   }

   private static int decodeKeyLength = 5;

   private static int[] decodeKey = { 60, 15, 51, 18, 61 };

   //--------------------------------------------------------------------------

   MapDataCollection collection = null;

   private JLabel sizeLabelMb;

   private JLabel sizeLabelKb;

   JPanel bottomPanel;

   CacheTableModel tableModel;

   //--------------------------------------------------------------------------

   public MapSummaryPanel(MapDataCollection collection) {
      this.collection = collection;

      setPreferredSize(new Dimension(350, 900));

      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints gc = new GridBagConstraints();

      setLayout(layout);

      gc.weightx = 1;
      gc.weighty = 1;
      gc.insets = new Insets(3, 3, 3, 3);

      JLabel label1 = new JLabel(unscrambleSummaryText(""));
      gc.gridx = 0;
      gc.gridy = 0;
      gc.anchor = GridBagConstraints.EAST;
      gc.weightx = 1D;
      add(label1, gc);

      sizeLabelMb = new JLabel("");
      gc.gridx = 1;
      gc.gridy = 0;
      gc.anchor = GridBagConstraints.WEST;
      // Weight 1000 against 1 for the label column gives almost all extra width to the value
      // column, so each east-anchored label sits right beside its value.
      gc.weightx = 1000D;
      add(sizeLabelMb, gc);

      JLabel label = new JLabel(unscrambleSummaryText(""));
      gc.gridx = 0;
      gc.gridy = 1;
      gc.anchor = GridBagConstraints.EAST;
      gc.weightx = 1D;
      add(label, gc);

      sizeLabelKb = new JLabel("");
      gc.gridx = 1;
      gc.gridy = 1;
      gc.anchor = GridBagConstraints.WEST;
      gc.weightx = 1000D;
      add(sizeLabelKb, gc);

      gc.weightx = 1D;
      JCheckBox accelerationBox = new JCheckBox(unscrambleSummaryText(""), false);
      gc.insets = new Insets(10, 3, 3, 3);
      gc.gridx = 0;
      gc.gridy = 2;
      gc.gridwidth = 2;
      gc.anchor = GridBagConstraints.WEST;
      add(accelerationBox, gc);

      gc.weightx = 1D;
      gc.insets = new Insets(3, 3, 3, 3);

      tableModel = new CacheTableModel(this);
      JTable table = new JTable(tableModel);
      table.setShowGrid(false);
      ListSelectionModel rowSelMode = table.getSelectionModel();
      rowSelMode.addListSelectionListener(new MapTableSelectionListener(this, table));
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setFont(new Font(unscrambleSummaryText(""), 0, 11));
      table.getTableHeader().setFont(new Font(unscrambleSummaryText(""), 0, 11));
      // The auto-created row sorter must exist before getRowSorter can toggle column 0, which
      // turns an unsorted column to ascending order.
      table.setAutoCreateRowSorter(true);

      // sort by the first column.
      table.getRowSorter().toggleSortOrder(0);

      TableColumnModel columnModel = table.getColumnModel();
      // The four preferred widths assume the model has at least four columns; getColumn throws for
      // a missing index.
      columnModel.getColumn(0).setPreferredWidth(150);
      columnModel.getColumn(1).setPreferredWidth(18);
      columnModel.getColumn(2).setPreferredWidth(30);
      columnModel.getColumn(3).setPreferredWidth(30);

      JScrollPane scrollPane = new JScrollPane(table);
      scrollPane.getViewport().setBackground(Color.WHITE);
      // A preferred width of 0 leaves the table's width to the GridBag horizontal fill, while its
      // height starts at 200.
      scrollPane.setPreferredSize(new Dimension(0, 200));

      gc.gridx = 0;
      gc.gridy = 3;
      gc.gridwidth = 2;
      gc.anchor = GridBagConstraints.NORTH;
      gc.fill = GridBagConstraints.HORIZONTAL;
      add(scrollPane, gc);

      bottomPanel = new JPanel();
      bottomPanel.setLayout(new BorderLayout());

      gc.gridx = 0;
      gc.gridy = 4;
      gc.gridwidth = 2;
      gc.anchor = GridBagConstraints.NORTHWEST;
      // The very large vertical weight gives the bottom panel nearly all spare height, which keeps
      // the rows above packed at the top.
      gc.weighty = 10000D;
      add(bottomPanel, gc);

      refreshTotals();
   }

   //--------------------------------------------------------------------------

   public void refreshTotals() {
      int totalSize = 0;
      int totalCount = 0;

      Enumeration<MapDataEntry> elements = collection.mapElements();
      while (elements.hasMoreElements()) {
         MapDataEntry mapData = elements.nextElement();
         totalSize += mapData.getCapacity();
         totalCount += mapData.getCount();
      }

      // For an empty model this call becomes fireTableRowsUpdated(0, -1).
      tableModel.fireTableRowsUpdated(0, tableModel.getRowCount() - 1);
      // E.g. a total capacity of 3145728 gives 3145728 / 1024 / 1024 = 3.0.
      // PlayerTools.cutDecimals receives that value with 1 as its second argument, and the decoded
      // unit text is appended.
      sizeLabelMb.setText(PlayerTools.cutDecimals(totalSize / 1024d / 1024d, 1) + unscrambleSummaryText(""));
      // The count total is divided by 1024 only once, so a count of 2048 yields 2.0.
      sizeLabelKb.setText(PlayerTools.cutDecimals(totalCount / 1024d, 1) + unscrambleSummaryText(""));
   }

   /**
    * Basic wrapper for MessageFormat.format, using the default locale.
    */
   public static final String formatMessage(String pattern, Object[] args) {
      // The locale is set before applyPattern so that number and date elements in the pattern use
      // the default locale; e.g. pattern "{0} of {1}" with arguments 1 and 2 gives "1 of 2".
      MessageFormat format = new MessageFormat("", Locale.getDefault());
      format.applyPattern(pattern);
      return format.format(args);
   }
}
