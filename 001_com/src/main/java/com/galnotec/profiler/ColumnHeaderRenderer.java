/*
 * Renders each header cell of the profile report by taking the component from the table header's
 * default renderer and then setting its horizontal alignment by column index, so the header text
 * lines up with the cells below it.
 */
package com.galnotec.profiler;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class to render the column header in a profile report.
 * 
 */
public class ColumnHeaderRenderer extends DefaultTableCellRenderer {

	final ProfileReportDialog dialog;
	
    public ColumnHeaderRenderer(ProfileReportDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col) {
              
        // Reusing the header's own default renderer keeps the normal header look; the casts below
        // rely on that component being a JLabel, and any column outside 0 to 5 keeps its default
        // alignment.
        Component component = table.getTableHeader()
                .getDefaultRenderer().getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, col);
        
        switch (col) {
        case 0: case 1: case 2: case 5:   // Left aligned columns
            ((JLabel)component).setHorizontalAlignment(JLabel.LEFT);
          break;
        case 3: case 4:	// Right aligned numeric columns
            ((JLabel)component).setHorizontalAlignment(JLabel.RIGHT);
          break;
        }

        return component;
    }
}
