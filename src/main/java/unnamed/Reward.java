package unnamed;

/**
 * One mail, reward or event entry of a list sent by the server.
 */
public class Reward {
    public byte type;
    public int id;
    public String title;
    public String name;
    public String content;
    public String extra;
    public boolean claimed;
    public byte status;

    public Reward() {
    }
}
