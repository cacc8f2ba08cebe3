package unnamed;

public class Combatant extends Actor {
    public Combatant() {
    }
}
