package com.synetro.krasnalewewroclawiu.FCM;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Pushes for everyone (new dwarfs) come through a topic; the others are sent to the token that
 * register_user.php carries.
 */
public class FCMSubscriber {

    public static void subscribe() {
        FirebaseMessaging.getInstance().subscribeToTopic("new_poi");
    }
}
