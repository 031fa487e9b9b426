package ralretra.editor.findtoolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

// This is a subclass of the standard combo box class, which wraps the add item calls
// so we can maintain a unique list of search terms, upto a maximum size which once reached
// the oldest term is dropped and the list scrolls
// equally it stops and item being added to the list if it is already there
public class FTBComboBox extends JComboBox {


	FTBComboBox() {
		super();
                this.setEditable(true);
	}
        
        /**
         * Adds a term at the top unless it is empty or an exact, case-sensitive duplicate. Beyond
         * 10 items the bottom (oldest) one is dropped. Returns true only if the list changed.
         */
        public boolean addTerm (String term) {
            int size = this.getItemCount();
            String item;
            if (term.equals("")) return false;
            for (int index = 0; index < size; index++) {
               item = this.getItemAt(index).toString();
               if (item.equals(term)) return false;
            }
            this.addItemAtIndex(term,0);
            if(this.getItemCount() > 10)
                this.removeItemAt(this.getItemCount() - 1);
            return true;
        }
        
        public List <String> getAllItems () {
            int size = this.getItemCount();
            List <String> items = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                if (!this.getItemAt(index).toString().equals("")) items.add(this.getItemAt(index).toString());
            }
            return items;
        }
        
        /**
         * Every item gets a leading comma, e.g. items "a","b" become ",a,b".
         */
        public String getAllItemsAsStringList () {
            int size = this.getItemCount();
            String items = "";
            for (int index = 0; index < size; index++) {
                if (!this.getItemAt(index).toString().equals("")) items += "," + this.getItemAt(index).toString();
            }
            return items;
        }
        /**
         * Create the items from a comma separated list of values
         * @param l
         */
        public void setItemsFromStringList (String l) {
            // ",a,b" splits to "", "a", "b". The blank entry is dropped again by the rebuild in
            // addItemAtIndex. A term that contains a comma comes back as separate items.
            List <String> items = Arrays.asList(l.split(","));
            this.removeAllItems();
            for (String s: items) {
                this.addItem(s);
            }
            // Leaves one blank entry at the top. The next addTerm rebuild removes it.
            this.addItemAtIndex("", 0);
        }
        
        /**
         * Rebuilds the whole model from getAllItems, which skips blanks. The index therefore
         * counts only non-empty items.
         */
        public void addItemAtIndex (String item, int index) {
            List <String> items = this.getAllItems();
            items.add(index, item);
            this.removeAllItems();
            for (String s: items) {
                this.addItem(s);
            }
        }
}
