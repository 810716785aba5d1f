/**
 * Implemented by Game, Player and Frontend; it declares no members.
 */
public interface Constant {
}
