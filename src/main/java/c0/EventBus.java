package c0;

import java.util.concurrent.Executor;

/**
 * A registry of {@link EventHandler}s.
 */
public interface EventBus {

  /**
   * Subscribe a handler for an event type.
   */
  <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

  /** Subscribe a handler for an event type, to be run on the given executor. */
  <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

  /**
   * Unsubscribe an event handler for an event of {@code type} type.
   */
  <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler);
}
