/*
 * Presents the map entries held by the summary panel's collection as a four-column Swing table,
 * reading the collection on every call so row count and cells follow its current contents. The
 * cells are the image file name, the type name, the capacity scaled down by 1024 twice, and the
 * count scaled down by 1024 once, each of the last two cut to one decimal.
 */
package com.galnotec.maps;

import com.galnotec.player.PlayerTools;

import javax.swing.table.AbstractTableModel;

class CacheTableModel extends AbstractTableModel {
    final MapSummaryPanel window;

    CacheTableModel(MapSummaryPanel summaryPanel) {
        super();
        window = summaryPanel;
    }

    public int getColumnCount() {
        return 4;
    }

    public int getRowCount() {
        return window.collection.getMaps().size();
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return decodeString("");
        }
        if (column == 1) {
            return decodeString("");
        }
        if (column == 2) {
            return decodeString("");
        }
        return decodeString("");
    }

    public MapDataEntry getEntry(int row) {
        return (MapDataEntry) window.collection.getMaps().elementAt(row);
    }

    public Object getValueAt(int row, int column) {
        MapDataEntry entry = (MapDataEntry) window.collection.getMaps().elementAt(row);
        if (column == 0)
            return entry.getImage().getFile().getName();
        if (column == 1)
            return entry.getTypeName();
        if (column == 2)
            return new Double(PlayerTools.cutDecimals((double) entry.getCapacity() / 1024 / 1024, 1));
        return new Double(PlayerTools.cutDecimals((double) entry.getCount() / 1024, 1));
    }

    private static String decodeString(String s) {
        char[] _ch = s.toCharArray();
        int _len = _ch.length;
        // Each character is XORed with the key character at index i mod 5, so applying the method
        // twice restores the input.
        for(int _i = 0; _i < _len; _i++)
            _ch[_i] = (char)(_ch[_i] ^ ("~f+Rj".toCharArray()[_i % 5]));
        return new String(_ch);
    }
}
