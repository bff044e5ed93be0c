package unnamed;

/**
 * A step to run once the work before it is done.
 */
public interface Callback {
    void onDone();
}
