/*
 * Turns an incoming push message's fields into a dialog request on the handler's dialog queue.
 */
package com.calreren.sdk.notifications;

import com.calreren.sdk.actiondata.JGOActionType;
import com.calreren.sdk.actiondata.JGOCauseType;
import com.calreren.sdk.actiondata.NavigationAction;
import com.calreren.sdk.box.params.JGOTransition;
import com.calreren.sdk.box.params.ValueWithTransition;
import com.calreren.sdk.loading.DialogQueue;
import com.calreren.sdk.loading.DialogRequest;

final class ActionDispatchTask implements Runnable {
   final FcmMessageHandler owner;
   final String text;
   final String title;
   final String message;
   final String target;

   @Override
   public final void run() {
      // With a non-empty text the dialog carries a root-scene replacement action; otherwise it only shows the title.
      if (text != null && text.length() != 0) {
         DialogQueue queue = owner.getDialogs();
         // Pairs the text with the message in one value for the navigation action.
         ValueWithTransition value = new ValueWithTransition(text, message);
         // The action replaces the root scene with no transition, is marked as caused by a push,
         // and carries the target along; the dialog shows the title alongside this action.
         NavigationAction action = new NavigationAction(JGOActionType.AT_REPLACE_ROOT_SCENE, JGOCauseType.CT_PUSH, null, value, JGOTransition.TT_NONE, null, null, target, false);
         queue.enqueue(new DialogRequest.PushMessage(title, action));
      } else {
         DialogQueue queue = owner.getDialogs();
         // Passes null where the maintenance dialog in ErrorHandlingTask passes "OK".
         queue.enqueue(new DialogRequest.Message(title, null));
      }
   }

   ActionDispatchTask(FcmMessageHandler owner, String text, String title, String message, String target) {
      this.owner = owner;
      this.text = text;
      this.title = title;
      this.message = message;
      this.target = target;
   }
}
