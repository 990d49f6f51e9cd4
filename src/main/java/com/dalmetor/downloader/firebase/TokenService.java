/*
 * On a Firebase Instance ID token refresh, runs the base handling and then asks the current
 * FirebaseInstanceId for its token.
 */
package com.dalmetor.downloader.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TokenService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        final FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        if (instance != null) {
            instance.getToken();
        }
    }
}
