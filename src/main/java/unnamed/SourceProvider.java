package unnamed;

/**
 * Supplies a value of type T on each call to get(). ResultWrapper uses it raw.
 */
public interface SourceProvider<T> {
    T get();
}
