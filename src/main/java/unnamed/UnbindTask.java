/*
 * Under the owner's lock, drops one pending call and keeps the connection while others remain;
 * otherwise it unbinds when a service is held, clears the bound flag, connection and service, and
 * then notifies release.
 */
package unnamed;

/**
 * Task that releases one use of the service connection and unbinds from the service
 * once no other calls are ongoing. See {@link #releaseConnection()}.
 */
  public final class UnbindTask extends ServiceTask  {

  public final ServiceConnectionManager owner;

    public UnbindTask(ServiceConnectionManager owner) {
        this.owner = owner;
    }

    @Override
  public final void releaseConnection() {
    synchronized (ServiceConnectionManager.getLock(this.owner)) {
      // Count 2 is decremented to 1 and the method returns; count 1 drops to 0 and falls through;
      // count 0 is not decremented, so the counter never goes negative.
      if (ServiceConnectionManager.getPendingCalls(this.owner).get() > 0
          && ServiceConnectionManager.getPendingCalls(this.owner).decrementAndGet() > 0) {
        ServiceConnectionManager.getLogger(this.owner).info("Leaving the connection open for other ongoing calls.");
        return;
      }
      if (ServiceConnectionManager.getService(this.owner) != null) {
        ServiceConnectionManager.getLogger(this.owner).info("Unbind from service.");
        ServiceConnectionManager.getContext(this.owner).unbindService(ServiceConnectionManager.getServiceConnection(this.owner));
        ServiceConnectionManager.setBound(this.owner, false);
        ServiceConnectionManager.setServiceConnection(this.owner, null);
        ServiceConnectionManager.setService(this.owner, null);
      }
      // Runs whether or not a service was held, so release is signalled even when nothing was
      // unbound.
      ServiceConnectionManager.notifyReleased(this.owner);
    }
  }
}
