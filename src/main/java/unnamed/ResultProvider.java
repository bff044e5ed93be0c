package unnamed;

/**
 * Creates a new result on each call.
 */
public interface ResultProvider {
    Object createResult();
}
