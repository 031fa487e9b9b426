/*
 * Holds a web address and a cursor position, with getters and setters and no other logic.
 */
package ralretra.io;

public class ProjectDataOld {
    
    private String web_address;
    private int cursor_pos;

    public ProjectDataOld(String web_address, int cursor_pos) {
        this.web_address = web_address;
        this.cursor_pos = cursor_pos;
    }

    /**
     * Leaves the address null and the position 0 until they are set.
     */
    public ProjectDataOld() {
        
    }
    
    public String getWeb_address() {
        return web_address;
    }

    public void setWeb_address(String web_address) {
        this.web_address = web_address;
    }

    public int getCursor_pos() {
        return cursor_pos;
    }

    public void setCursor_pos(int cursor_pos) {
        this.cursor_pos = cursor_pos;
    }
    
    
    
}
