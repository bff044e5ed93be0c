package unnamed;

/**
 * Receives the value a DeferredCall carries.
 */
public interface TaskTarget {
    void handle(int value);
}
