/*
 * Builds a ProjectUpdateEvent and passes it synchronously to each registered listener in
 * registration order.
 */
package ralretra.project;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class ProjectUpdateEventHandeler {
    // Keeps the listeners for ProjectUpdateEvent and notifies them of
    // project changes
    private static final List<ActionListener> listeners = new ArrayList<>();
    public void fireUpdate(Object old_value,Object new_value,Object key_changed, Object command) {
            // The source is the Project class object, not an instance; a command that is not a
            // String throws ClassCastException.
            ProjectUpdateEvent event = new ProjectUpdateEvent(old_value, new_value,key_changed,Project.class, 1, (String) command); 
            for (ActionListener listener : listeners) {
                listener.actionPerformed(event);
            }
        }
    public void addProjectUpdateLidtener(ActionListener al){
        listeners.add(al);
    }
    public void removeProjectUpdateLsitener(ActionListener al){
        listeners.remove(al);
    }
}
