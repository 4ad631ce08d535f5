/*
 * Success callback for Play services tasks, with behavior picked by an action code. Code 0
 * forwards the result to a SuccessCallback, and code 1 handles a CloudMessage for a
 * FirebaseMessaging instance. Any other code sets the result on a TaskCompletionSource. The target
 * is stored as Object and cast in each branch, so it must match the code.
 */
package app.recipebook.ui;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import callbacks.SuccessCallback;
import messaging.MessageLogger;

import java.util.concurrent.Executor;

public final class MessagingSuccessListener implements OnSuccessListener {
    public final int action;
    public final Object target;

    public MessagingSuccessListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        Object obj2 = this.target;
        switch (this.action) {
            case 0:
                ((SuccessCallback) obj2).invoke(obj);
                return;
            case 1:
                CloudMessage cloudMessage = (CloudMessage) obj;
                com.google.firebase.messaging.a_2 sharedState = FirebaseMessaging.m;
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) obj2;
                // A null message ends the branch. Otherwise the message's intent is logged,
                // proxied notification data is requested again, and a new code-1 listener is
                // attached on executor g. Each non-null result thus leads to another request, and
                // the chain stops only when a result is null or a task does not succeed.
                if (cloudMessage != null) {
                    MessageLogger.logNotification(cloudMessage.getIntent());
                    Task proxiedNotificationData = firebaseMessaging.d.c.getProxiedNotificationData();
                    MessagingSuccessListener onSuccessListener = new MessagingSuccessListener(firebaseMessaging, 1);
                    Executor executor = firebaseMessaging.g;
                    proxiedNotificationData.addOnSuccessListener(executor, onSuccessListener);
                    return;
                }
                return;
            default:
                ((TaskCompletionSource) obj2).setResult(obj);
                return;
        }
    }
}
