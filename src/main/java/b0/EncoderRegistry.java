package b0;

import com.google.firebase.encoders.e_2;
import com.google.firebase.encoders.g_2;

/** Registry that allows for registering data encoders. */
public interface EncoderRegistry<T extends EncoderRegistry<T>> {

  /** Registers an encoder with the given target class. */
  <U> T registerEncoder(
      Class<U> clazz, e_2<? super U> encoder);

  /** Registers an encoder with the given target class. */
  <U> T registerEncoder(
      Class<U> clazz, g_2<? super U> encoder);
}
