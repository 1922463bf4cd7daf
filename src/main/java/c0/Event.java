package c0;

import com.google.firebase.components.Preconditions;

/**
 * Represents a type and payload tuple.
 *
 * @param <T> Data payload type.
 */
public class Event<T> {
  /**
   * Both fields are final and set only in the constructor, so an Event never changes after
   * creation.
   */
  private final Class<T> type;
  private final T payload;

  /**
   * @param type Event type class.
   * @param payload Event payload instance.
   */
  public Event(Class<T> type, T payload) {
    this.type = Preconditions.checkNotNull(type);
    this.payload = Preconditions.checkNotNull(payload);
  }

  /** @return Event payload. */
  public T getPayload() {
    return payload;
  }

  /** @return Event type class. */
  public Class<T> getType() {
    return type;
  }

  @Override
  public String toString() {
    return String.format("Event{type: %s, payload: %s}", type, payload);
  }
}
