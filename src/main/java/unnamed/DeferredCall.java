/*
 * Callable that, when run, passes its stored int to the target's handle method and returns null,
 * deferring that call.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class DeferredCall implements Callable<Object> {
    public final TaskTarget target;
    public final int value;

    public DeferredCall(TaskTarget target, int value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object call() {
        this.target.handle(this.value);
        return null;
    }
}
