package unnamed;

/**
 * A task run against a ServiceConnectionManager's connection.
 */
public abstract class ServiceTask {
    public abstract void releaseConnection();
}
