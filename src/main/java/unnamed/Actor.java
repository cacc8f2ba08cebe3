package unnamed;

public class Actor {
    static {
        Static.regClass(4);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
