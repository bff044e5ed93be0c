package unnamed;

/**
 * call() passes the stored value to target and always returns null.
 */
public final class DeferredCall implements CallableTask {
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
