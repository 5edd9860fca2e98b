// Stand-in for Google Cloud Messaging: register issues a new registration id for this app and
// sender and answers as the push service does, with a REGISTRATION broadcast to the app.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("MISSING_SENDER");
        }
        String registrationId = context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        answer.setPackage(context.getPackageName());
        answer.putExtra("registration_id", registrationId);
        context.sendBroadcast(answer);
        return registrationId;
    }
}
