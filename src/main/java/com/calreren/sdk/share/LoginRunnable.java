/*
 * Starts a Facebook login on the current activity, asking for public profile, friends and email
 * read permissions; ShareManager.loginWithFacebook runs it on the UI thread.
 */
package com.calreren.sdk.share;

import com.facebook.login.LoginManager;

import java.util.Arrays;

class LoginRunnable implements Runnable {

  final ShareManager manager;

  LoginRunnable(ShareManager manager) {
    this.manager = manager;
  }

  @Override public void run() {
    LoginManager.getInstance().logInWithReadPermissions(
        manager.appContext.getActivity(),
        Arrays.asList("public_profile", "user_friends", "email")
    );
  }
}
