/*
 * Value object holding a user-agent string and a list of used dates, implementing Firebase's
 * abstract HeartBeatResult. The constructor rejects null for either field with
 * NullPointerException, which lets equals and hashCode dereference both without checks; the list
 * is stored as passed in. equals accepts any Firebase HeartBeatResult and compares through its
 * getters, so another subclass with equal contents counts as equal, and hashCode combines both
 * fields' hashes.
 */
package unnamed;

import java.util.List;

public final class HeartBeatResult extends com.google.firebase.heartbeatinfo.HeartBeatResult {
    public final String userAgent;
    public final List<String> usedDates;

  public HeartBeatResult(String userAgent, List<String> usedDates) {
    if (userAgent == null) {
      throw new NullPointerException("Null userAgent");
    } else {
      this.userAgent = userAgent;
      if (usedDates == null) {
        throw new NullPointerException("Null usedDates");
      } else {
        this.usedDates = usedDates;
      }
    }
  }


  @Override
  public String getUserAgent() {
    return this.userAgent;
  }


  @Override
  public List<String> getUsedDates() {
    return this.usedDates;
  }

  @Override
  public String toString() {
    return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof com.google.firebase.heartbeatinfo.HeartBeatResult) {
      com.google.firebase.heartbeatinfo.HeartBeatResult other = (com.google.firebase.heartbeatinfo.HeartBeatResult)o;
      return this.userAgent.equals(other.getUserAgent()) && this.usedDates.equals(other.getUsedDates());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return (this.userAgent.hashCode() ^ 1000003) * 1000003 ^ this.usedDates.hashCode();
  }
}
