// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging needs Google's servers
// and a Firebase project, which this build cannot have). It issues a registration token of its own,
// keeps it until deleteToken(), and answers through real play-services-tasks Tasks.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instancia = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instancia;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
