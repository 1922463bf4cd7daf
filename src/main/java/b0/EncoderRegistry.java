package b0;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

/** Registry that allows for registering data encoders. */
public interface EncoderRegistry<T extends EncoderRegistry<T>> {

  /** Registers an encoder with the given target class. */
  <U> T registerEncoder(
      Class<U> clazz, ObjectEncoder<? super U> encoder);

  /** Registers an encoder with the given target class. */
  <U> T registerEncoder(
      Class<U> clazz, ValueEncoder<? super U> encoder);
}
