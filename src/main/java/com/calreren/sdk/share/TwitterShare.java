/*
 * Shares to Twitter by opening the web tweet-intent URL with prefilled text, then completes the
 * action on the container's action queue.
 */
package com.calreren.sdk.share;

import android.content.Intent;
import android.net.Uri;

import com.calreren.sdk.actiondata.ShareAction;
import com.calreren.sdk.infra.ServiceContainer;
import com.calreren.sdk.util.StringUtils;

public final class TwitterShare {

  public static void share(final ShareAction data) {
    openTwitterIntent(data);
  }

  /**
   * Builds the tweet text: the message (shortened if too long) followed by the store URL.
   */
  private static String buildTweetText(ShareAction data) {
    String message = data.getExtra();
    data.getExtra();
    String target = data.getTarget();
    // The text comes from the extra if it is non-empty, else from the target, else it is empty; it
    // is then trimmed.
    message = StringUtils.isNotEmpty(message) ? message :
        StringUtils.isNotEmpty(target) ? target : "";
    message = StringUtils.isNotEmpty(message) ? message.trim() : message;
    String url = ShareManager.getStoreUrl();
    StringBuilder sb = new StringBuilder();
    if (message.length() > 0) {
      // A message over 115 characters keeps its first 112, trimmed, plus "...", so a 130-character
      // message shrinks to at most 115 characters before the newline and URL.
      if (message.length() > 115) {
        sb.append(message.substring(0, 112).trim()).append("...").append("\n").append(url);
      } else {
        sb.append(message).append("\n").append(url);
      }
    } else {
      // With no text the tweet is just the store URL.
      sb.append(url);
    }
    return sb.toString();
  }

  private static void openTwitterIntent(final ShareAction data) {
    Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
    Uri twitterUri = Uri.parse("http://www.twitter.com/intent/tweet");
    twitterIntent.setData(twitterUri.buildUpon()
        .appendQueryParameter("text", buildTweetText(data))
        .build());
    ServiceContainer.getContainer().getAppDelegate().startActivity(twitterIntent);
    // The action is completed right after the launch, without waiting for the tweet.
    ServiceContainer.getContainer().getActionQueue().complete(data);
  }
}
