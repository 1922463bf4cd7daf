/*
 * Single-method interface that accepts an Event of any payload type for publishing.
 */
package c0;

public interface Publisher {
  void publish(Event<?> event);
}
