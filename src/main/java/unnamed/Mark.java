package unnamed;

public class Mark extends Actor {
    public Mark() {
    }
}
