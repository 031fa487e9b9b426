package ralretra.editor.findtoolbar;

import java.util.EventObject;

import org.fife.ui.rtextarea.SearchContext;

/**
 * This event is fired when a search action is performed. It is used by the
 * PopInPanelBar class and also by the editor class, to act upon certain
 * events.
 */
public class SearchEvent extends EventObject {
    /**
     * The types of search events.
     */
    public static enum Type {
        /**
         * CLOSE events also carry a full context built from the current field values.
         */
        FIND, REPLACE, REPLACE_ALL, CLOSE;
    }
    /**
     * The search context.
     */
    private SearchContext context;
    /**
     * The type of search event.
     */
    private Type type;
    /**
     * Constructor.
     * @param source The source of the event.
     */
    public SearchEvent(Object source) {
        // This constructor leaves type and context null. getType and getContext then return null.
        super(source);
    }
    /**
     * Constructor.
     * @param source The source of the event.
     * @param type The search event type.
     * @param context The search context.
     */
    public SearchEvent(Object source, Type type, SearchContext context) {
        super(source);
        this.type = type;
        this.context = context;
    }
    /**
     * Returns the search event type.
     * @return The search event type.
     */
    public Type getType() {
        return type;
    }
    /**
     * Returns the search context.
     * @return The search context.
     */
    public SearchContext getContext() {
        return context;
    }
}
