package unnamed;

/**
 * Receives the keys of the on-screen keyboard: KeyboardView hands each released key over, either
 * the letter of a letter key or one of its key strings (backspaceKey, menuKey, the reveal keys).
 */
public interface KeyboardDelegate {

    void onKeyReleased(String key);
}
