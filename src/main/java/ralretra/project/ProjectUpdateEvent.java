/*
 * Carries a project change to ActionListener code. Besides the ActionEvent source, id and command,
 * it holds the old value, the new value and the changed key. The three constructors mirror those
 * of ActionEvent, and the extra fields are final, so each event stays fixed once built.
 */
package ralretra.project;

import java.awt.event.ActionEvent;

public class ProjectUpdateEvent extends ActionEvent{
    final private Object old_value;
    final private Object new_value;
    final private Object key_changed;
    public ProjectUpdateEvent(Object old_value, Object new_value,Object key_changed, Object source, int id, String command) {
        super(source, id, command);
        this.old_value=old_value;
        this.new_value=new_value;
        this.key_changed=key_changed;
    }

    public ProjectUpdateEvent(Object old_value, Object new_value, Object key_changed, Object source, int id, String command, int modifiers) {
        super(source, id, command, modifiers);
        this.old_value=old_value;
        this.new_value=new_value;
        this.key_changed=key_changed;
    }

    public ProjectUpdateEvent(Object old_value, Object new_value, Object key_changed, Object source, int id, String command, long when, int modifiers) {
        super(source, id, command, when, modifiers);
        this.old_value=old_value;
        this.new_value=new_value;
        this.key_changed=key_changed;
    }
    /**
     * Returns the stored reference itself, so a mutable old value can still change after the event
     * is fired.
     */
    public Object getOld_value() {
        return old_value;
    }

    public Object getNew_value() {
        return new_value;
    }
    public Object getKey_changed() {
        return key_changed;
    }
    
}
