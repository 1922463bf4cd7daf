// Stand-in for the push service's client (not served): registering gives an id made from the
// sender id and the app's package, an empty sender id is refused, and unregistering forgets the id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context mContext;
    private String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public synchronized String register(String senderId) throws IOException {
        if (senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String source = mContext.getPackageName() + "/" + senderId;
        mRegistrationId = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
        return mRegistrationId;
    }

    public synchronized void unregister() throws IOException {
        if (mRegistrationId == null) {
            throw new IOException("Not registered");
        }
        mRegistrationId = null;
    }
}
