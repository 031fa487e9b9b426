/*
 * Backs a two-column Swing table of files, each row holding a Boolean compile flag and a file
 * name, kept in the order rows were added. Only the flag column can be edited, and rows are
 * reordered by swapping one with its neighbour.
 */
package ralretra.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FileTableModel extends AbstractTableModel {

  private List<TableRow> rows = new ArrayList<>();
  private String[] column_names = {"Compile", "File"};

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public int getColumnCount() {
    return column_names.length;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {

    // Column 1 returns the file name, and any other column index falls through to the compile
    // flag.
    if (columnIndex == 1) {
      return rows.get(rowIndex).file;
    }
    return rows.get(rowIndex).compile;

  }

  @Override
  public String getColumnName(int column) {
    return column_names[column];
  }

  @Override
  public Class getColumnClass(int column) {
    // The class comes from the value in row 0, so the Boolean flag column is reported as Boolean
    // and JTable draws it as a checkbox.
    return getValueAt(0, column).getClass();
  }

  @Override
  public boolean isCellEditable(int row, int column) {

    return column == 0;

  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    if (column == 0) // can't change file name
    {
      rows.get(row).compile = (Boolean) value;
      // Firing the update makes listening views repaint the changed cell.
      fireTableCellUpdated(row, column);
    }
  }

  public void addRow(Boolean b, String s) {
    rows.add(new TableRow(b, s));
  }

  public String getNameForRow(int row) {
    return rows.get(row).file;
  }

  public Boolean getCompileStateOfRow(int row) {
    return rows.get(row).compile;
  }

  private class TableRow {

    String file;
    Boolean compile;

    public TableRow(Boolean compile, String file) {
      this.file = file;
      this.compile = compile;
    }

  }

  public void moveRowUp(int row) {
    // The first row has nowhere to go; otherwise, for example, row 2 swaps with row 1.
    if (row == 0) {
      return;
    }
    Collections.swap(rows, row, row - 1);

  }

  public void moveRowDown(int row) {
    // The last row can't move further down.
    if (row == rows.size() - 1) {
      return;
    }
    Collections.swap(rows, row, row + 1);

  }
  
}
