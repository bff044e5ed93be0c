package unnamed;

/**
 * A source of results that ResultWrapper wraps.
 */
public interface ResultSource {
}
