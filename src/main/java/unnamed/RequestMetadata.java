/*
 * AutoValue value type with a label and start and end times; builder() returns the generated
 * builder, whose setters take milliseconds and whose build() yields the instance.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class RequestMetadata {

  public abstract String label();

  public abstract long startTime();

  public abstract long endTime();

  public static Builder builder() {
    return new AutoValue_RequestMetadata.Builder();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract Builder setLabel(String label);

    public abstract Builder setStartTime(long startTimeMillis);

    public abstract Builder setEndTime(long endTimeMillis);

    public abstract RequestMetadata build();
  }
}
