/*
 * Receives the outcome of the Facebook share dialog. Whether the post succeeded, was cancelled or
 * failed, it completes the pending share action on the manager's queue so the queue can move on.
 */
package com.calreren.sdk.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

  final FacebookShareRunnable parent;

  FacebookShareCallback(FacebookShareRunnable parent) {
    this.parent = parent;
  }

  @Override public void onSuccess(Sharer.Result result) {
    parent.manager.completion.complete(parent.data);
  }

  @Override public void onCancel() {
    parent.manager.completion.complete(parent.data);
  }

  @Override public void onError(FacebookException error) {
    parent.manager.completion.complete(parent.data);
  }
}
