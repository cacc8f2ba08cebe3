package lib;

import java.util.Vector;

/**
 * Base of unnamed.Static. It holds the Vector of class ids that Static.regClass fills in the order
 * the classes first initialised, and walks it when the program starts over in the same VM: every
 * registered class's statics are cleared, then set again through the subclass's switches.
 */
public abstract class Stack {
    private final Vector ids;

    protected Stack(Vector ids) {
        this.ids = ids;
    }

    public abstract void cinitclones(int num);

    public abstract void clears(int num);

    public void restart() {
        for (int i = 0; i < ids.size(); i++) {
            clears(((Integer) ids.elementAt(i)).intValue());
        }
        for (int i = 0; i < ids.size(); i++) {
            cinitclones(((Integer) ids.elementAt(i)).intValue());
        }
    }
}
