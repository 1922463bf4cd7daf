package b0;

/**
 * A Configurator that accepts an instance of {@link EncoderRegistry} to register itself with.
 */
public interface Configurator {
  /**
   * Configures the given EncoderRegistry by registering one or more encoders on it
   */
  void configure(EncoderRegistry<?> registry);
}
