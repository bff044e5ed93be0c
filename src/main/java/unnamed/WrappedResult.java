package unnamed;

/**
 * The result ResultWrapper creates: it holds the ResultSource it was made from.
 */
public final class WrappedResult {
    public final ResultSource source;

    public WrappedResult(ResultSource source) {
        this.source = source;
    }
}
