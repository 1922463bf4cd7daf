package c0;

/**
 * Represents objects capable of handling received events.
 */
public interface EventHandler<T> {
  /**
   * Handle received event.
   */
  void handle(Event<T> event);
}
