/*
 * Runs the share flow for a ShareAction. share() records the action's fields and posts the chooser
 * dialog to the UI thread. The row the user picks calls back into shareFacebook, shareTwitter,
 * shareEmail or shareSms. Each one logs a report entry built from the recorded fields, launches
 * its channel and completes the action, either directly or, for Facebook, from the dialog
 * callback. The recorded fields are shared across calls and overwritten by each share().
 */
package com.calreren.sdk.share;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.widget.ArrayAdapter;

import com.facebook.share.model.ShareLinkContent;
import com.calreren.sdk.actiondata.AnalyticsAction;
import com.calreren.sdk.actiondata.ShareAction;
import com.calreren.sdk.box.UrlBuilder;
import com.calreren.sdk.infra.ActionQueue;
import com.calreren.sdk.infra.AppDelegate;
import com.calreren.sdk.infra.ServiceContainer;
import com.calreren.sdk.report.JGOReport;
import com.calreren.sdk.report.JGOReportEventType;
import com.calreren.sdk.util.StringUtils;

public class ShareManager {

  private final JGOReport report;
  /**
   * Queue that is told each action is finished; the Facebook, email, SMS and cancel paths call
   * complete() on it.
   */
  final ActionQueue completion;
  final AppDelegate appContext;

  /**
   * Set by share() and read by buildShareText for report logging.
   */
  private String subject;
  private String body;
  private String link;
  private String image;
  /**
   * Order matters here: ShareDialogListener maps the tapped row index to a channel by its position
   * in this array.
   */
  private final ShareOption[] shareOptions = new ShareOption[]{
      new ShareOption("Facebook", -1),
      new ShareOption("Twitter", -1),
      new ShareOption("Email", -1),
      new ShareOption("SMS Text Message", -1),
      new ShareOption("Cancel", -1)
  };

  public ShareManager(AppDelegate appContext, JGOReport report, ActionQueue completion) {
    this.appContext = appContext;
    this.report = report;
    this.completion = completion;
  }


  final void shareTwitter(ShareAction data) {
    String shareText = buildShareText(data);
    report.logInfo(JGOReportEventType.SHARE_TWITTER, shareText);
    TwitterShare.share(data);
  }

  /**
   * Joins the recorded fields with ';' and uses empty text for null, so subject "Hi", body null
   * and image "x" give "Hi;;x".
   */
  private String buildShareText(ShareAction data) {
    return new StringBuilder().append(subject == null ? "" : subject)
        .append(';')
        .append(body == null ? "" : body)
        .append(';')
        .append(image == null ? "" : image)
        .toString();
  }

  final void shareSms(ShareAction data) {
    String shareText = buildShareText(data);
    report.logInfo(JGOReportEventType.SHARE_SMS, shareText);
    // Start SMS activity
    if (appContext.getActivity()
        .getBaseContext()
        .getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      String target = data.getTarget();// subject
      String message = data.getMessage(); // body
      String smsText = "";
      // Target and message are joined with ';', so "Hi" and "Join" give "Hi;Join". When both are
      // null the text stays empty and no sms_body extra is added.
      if (target != null) {
        smsText += target + ";";
      }
      if (message != null) {
        smsText += message;
      }
      try {
        // An smsto: URI with no number leaves the recipient for the user to pick.
        Uri smsUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        if (StringUtils.isNotEmpty(smsText)) {
          sendIntent.putExtra("sms_body", smsText);
        }
        appContext.startActivity(sendIntent);
      } catch (ActivityNotFoundException e) {
        report.logError(JGOReportEventType.SMS, e.getMessage());
      }
    }
    completion.complete(data);
  }

  public static ShareManager getInstance() {
    return ServiceContainer.getContainer()
        .getShareManager();
  }

  /**
   * Store link for the active property, used as the trailing URL of a tweet and as the fallback
   * content URL for Facebook.
   */
  protected static String getStoreUrl() {
    return String.format(
        "https://share.example/a/%s/store",
        ServiceContainer.getContainer().getSettingsStore().getActivePropertyCode()
    );
  }

  /**
   * Rows use the platform's select_dialog_item layout, whose text1 view shows each option's
   * toString(), which is its label.
   */
  final ArrayAdapter<ShareOption> createOptionsAdapter() {
    ShareOptionAdapter adapter = new ShareOptionAdapter(
        this,
        appContext.getActivity(),
        android.R.layout.select_dialog_item,
        android.R.id.text1,
        shareOptions
    );
    return adapter;
  }


  public void loginWithFacebook(AnalyticsAction action) {
    // Posted to the UI thread because the login starts from the current activity.
    appContext.runOnUiThread(new LoginRunnable(this));
  }


  final void shareFacebook(ShareAction data) {
    String shareText = buildShareText(data);
    report.logInfo(JGOReportEventType.SHARE_FACEBOOK, shareText);
    String target = data.getTarget();
    String message = data.getMessage();
    String imageUrl = UrlBuilder.resolveUrlOrNull(data.getImageUrl());
    String storeUrl = getStoreUrl();
    Uri uriStoreUrl;
    Uri uriImage = null;
    uriStoreUrl = Uri.parse(storeUrl);
    // The content URL prefers the resolved image URL and falls back to the store link when that
    // resolves to null or empty.
    if (StringUtils.isNotEmpty(imageUrl)) {
      uriImage = Uri.parse(imageUrl);
    }
    // A null or empty message becomes "" for the quote.
    message = StringUtils.isNotEmpty(message) ? message : "";
    ShareLinkContent content = new ShareLinkContent.Builder().setQuote(message)
        .setRef("ref")
        .setContentUrl(uriImage != null ? uriImage : uriStoreUrl)
        .build();
    // The dialog needs the activity, so showing it is posted to the UI thread; completion happens
    // later in FacebookShareCallback.
    appContext.runOnUiThread(new FacebookShareRunnable(this, data, content));
  }

  @SuppressWarnings("unused")
  public void share(ShareAction data) {
    subject = data.getTarget();
    body = data.getMessage();
    link = data.getImageUrl();
    image = data.getSubject();
    ShareChooser chooserRunnable = new ShareChooser(this, data);
    appContext.runOnUiThread(chooserRunnable);
  }

  @TargetApi(Build.VERSION_CODES.N)
  final void shareEmail(ShareAction data) {
    String shareText = buildShareText(data);
    report.logInfo(JGOReportEventType.SHARE_EMAIL, shareText);
    Intent emailIntent;
    emailIntent = new Intent(Intent.ACTION_SEND);
    // Asks first for a mail-only match through message/rfc822 and switches to text/plain when no
    // installed app resolves that type.
    emailIntent.setType("message/rfc822");
    ComponentName emailActivity =
        emailIntent.resolveActivity(appContext.getActivity().getBaseContext().getPackageManager());
    if (emailActivity == null) {
      emailIntent.setType("text/plain");
    }
    emailIntent.putExtra(
        Intent.EXTRA_MIME_TYPES,
        new String[]{"text/plain", "text/html"}
    );
    String target = data.getTarget();
    String imageUrl = data.getImageUrl();
	  imageUrl = UrlBuilder.resolveUrlOrNull(imageUrl);
    String message = data.getMessage();
    if (message == null) {
      message = "";
    }
    // Newlines become <p> before the text is wrapped in the HTML page, so "a\nb" gives a body of
    // "a<p>b".
    String textMessage = message.replace("\n", "<p>");
    String htmlTemplate = "<!DOCTYPE html><html><body>%s</body></html>";
    String htmlText = String.format(htmlTemplate, textMessage);
    if (StringUtils.isNotEmpty(target)) {
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, target);
    }

    // The two-argument fromHtml exists from API 24; older versions use the single-argument form.
    if (Build.VERSION.SDK_INT >= 24) {
      emailIntent.putExtra(
          Intent.EXTRA_TEXT,
          Html.fromHtml(htmlText, 0)
      );
    } else {
      emailIntent.putExtra(
          Intent.EXTRA_TEXT,
          Html.fromHtml(htmlText)
      );
    }
    // The raw HTML is sent as well, for mail apps that read EXTRA_HTML_TEXT.
    emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
    appContext.startActivity(emailIntent);
    // The action is completed as soon as the mail app is launched, not when the user sends the
    // mail.
    completion.complete(data);
  }



  /**
   * One row of the chooser, shown by its label. The constructor takes an Integer, so passing null
   * throws NullPointerException when it is unboxed.
   */
  static class ShareOption {
    public final String label;
    public final int code;

    ShareOption(String label, Integer code) {
      this.label = label;
      this.code = code;
    }

    @Override public String toString() {
      return label;
    }
  }

}
