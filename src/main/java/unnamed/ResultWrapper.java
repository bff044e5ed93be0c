/*
 * ResultProvider that, on each createResult, gets a value from the Provider, casts it to
 * ResultSource and wraps it in a new WrappedResult.
 */
package unnamed;

import javax.inject.Provider;

public final class ResultWrapper  implements ResultProvider  {
    public final Provider source;

    public ResultWrapper(Provider source)
    {
        this.source = source;
    }

    @Override
    public final Object createResult() {
        ResultSource sources = (ResultSource)this.source.get();
        return new WrappedResult(sources);
    }


}
