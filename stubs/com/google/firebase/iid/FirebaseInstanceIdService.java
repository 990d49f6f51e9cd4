// Stand-in for Firebase's FirebaseInstanceIdService (not served): a plain Service; each start
// tells it the token was (re)issued by calling onTokenRefresh, then it stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        Log.d("FirebaseInstanceId", "token refreshed");
    }
}
