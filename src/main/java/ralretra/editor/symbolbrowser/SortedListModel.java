/*
 * Holds list entries in a display form that pads each name to a common column, and maps each
 * display form back to the raw string it came from. Lookups such as contains, indexOf and
 * removeElement format their argument first, so callers pass raw strings while the list holds
 * formatted ones. Each change fires contentsChanged over the whole list. sort orders entries by
 * name, ignoring any leading int32, int16 or int8.
 */
package ralretra.editor.symbolbrowser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;

class SortedListModel extends AbstractListModel<String> {

    private final List<String> model;
    /**
     * Keyed by formatted entry and valued by the raw string; two raw strings that format alike
     * share one key.
     */
    private final java.util.HashMap<String, String> unformated_values;
    
    public SortedListModel() {
        model = new ArrayList<>();
        unformated_values = new java.util.HashMap<String, String>();
    }

    public SortedListModel(String[] elements) {
        model = new ArrayList(Arrays.asList(elements));
        unformated_values = new java.util.HashMap<String, String>();
        // Each raw element is taken out and its formatted form appended at the end, so after the
        // loop the list holds only formatted forms, in input order.
        Arrays.asList(elements).forEach((s) -> {
            model.remove(s);
            model.add(this.formatEntryToBeFancy(s));
            unformated_values.put(this.formatEntryToBeFancy(s), s);
        });
    }
    
    public int getSize() {
        // Return the model size.
        return model.size();
    }

    public String getElementAt(int index) {
        return model.get(index);
    }
    
    /**
     * Takes a display entry as the list holds it; formatting it again leaves it unchanged, so it
     * still matches its key.
     */
    public String getUnformatedVersionOfTag(Object t) {
        return unformated_values.get(this.formatEntryToBeFancy((String)t));
    }

    public void addElement(String element) {
        if (model.add(this.formatEntryToBeFancy(element))) {
            unformated_values.put(this.formatEntryToBeFancy(element), element);
            fireContentsChanged(this, 0, getSize());
        }
    }

    public String setElementAt(String element, String old, int index) {
        String replaced = model.set(index, this.formatEntryToBeFancy(element));
        unformated_values.remove(old);
        unformated_values.put(this.formatEntryToBeFancy(element), element);
        this.fireContentsChanged(this, 0, this.getSize());
        return replaced;
    }

    public void clear() {
        model.clear();
        unformated_values.clear();
        fireContentsChanged(this, 0, getSize());
    }

    public boolean contains(String element) {
        return model.contains(this.formatEntryToBeFancy(element));
    }

    public int indexOf(String element) {
        return model.indexOf(this.formatEntryToBeFancy(element));
    }
    
    /**
     * After sorting, every entry is formatted again in place; formatting is idempotent, so already
     * formatted entries stay as they are.
     */
    public void sort() {
        Collections.sort(model, new SortByName());
        ListIterator i = model.listIterator();
        
        while(i.hasNext()) {
            String t = this.formatEntryToBeFancy((String)i.next());
            
            i.set(t);
        }
        fireContentsChanged(this, 0, model.size());
    }
    
    /**
     * Pads so names start at column 8: "int8 x()" becomes "int8    x()", "int32 y()" becomes
     * "int32   y()", and "z()" gets eight leading spaces. A formatted entry formats to itself,
     * which lookups and sort rely on.
     */
    private String formatEntryToBeFancy(String s) {
        s = s.trim();
        Pattern p = Pattern.compile("int32\\s*|int16\\s*|int8\\s*");
        Matcher m = p.matcher(s);
        
        if (m.lookingAt()) {
            if (m.group().contains("int32")) {
                s = m.replaceFirst("int32   ");
            }
            else if (m.group().contains("int16")) {
                s = m.replaceFirst("int16   ");
            }
            else if (m.group().contains("int8")) {
                s = m.replaceFirst("int8    ");
            }
        }
        else {
            s = s.trim();
            s = "        " + s;
        }
        return s;
    }
    
    public boolean removeElement(Object element) {
        boolean removed = model.remove(this.formatEntryToBeFancy((String)element));
        if (removed) {
            unformated_values.remove(this.formatEntryToBeFancy((String)element));
            fireContentsChanged(this, 0, getSize());
        }
        
        return removed;
    }
    
    // Custom comparator
    private class SortByName implements Comparator<String> {

        // strips the return types and sorts only by name, alphabetically
        public int compare(String o1, String o2) {
            // Example: "int32   Beta()" and "        alpha()" compare as "beta()" and "alpha()",
            // so alpha() sorts first.
            o1 = stripReturnTypes(o1).toLowerCase();
            o2 = stripReturnTypes(o2).toLowerCase();
            return o1.compareTo(o2);
        }

        private String stripReturnTypes(String s) {
            s.trim();
            Pattern p = Pattern.compile("int32|int16|int8");
            Matcher m = p.matcher(s);

            // Only a type at the very start is removed; a padded entry's leading spaces make
            // lookingAt fail and are removed by the final trim.
            if (m.lookingAt() && m.start() == 0) {
                s = m.replaceFirst("");
            }
            return s.trim();
        }
    }

}
