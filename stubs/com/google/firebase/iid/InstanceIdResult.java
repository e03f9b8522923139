// Stand-in for Firebase's InstanceIdResult: the token of this app instance.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
