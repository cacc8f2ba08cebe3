package unnamed;

/**
 * A resource held in ResourceLoader's cache, found by id and path. loaded is set once its data
 * has been read.
 */
public class Resource {
    public int type;
    public String path;
    public int id;
    public boolean loaded;

    public Resource() {
    }
}
