/*
 * Array adapter for the share chooser that keeps the default row from the superclass and only adds
 * spacing between the row's text and any compound drawables.
 */
package com.calreren.sdk.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calreren.sdk.infra.Dimens;

class ShareOptionAdapter extends ArrayAdapter<ShareManager.ShareOption> {
  final ShareManager manager;

  ShareOptionAdapter(ShareManager manager,
      Context context, int resource, int textViewResourceId,
      ShareManager.ShareOption[] shareOptions) {
    super(context, resource, textViewResourceId, shareOptions);
    this.manager = manager;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // The superclass inflates or reuses the row and sets text1 from the option's toString(). The
    // padding is 10 dp converted to pixels for the screen density.
    View v = super.getView(position, convertView, parent);
    TextView textView = (TextView) v.findViewById(android.R.id.text1);
    textView.setCompoundDrawablePadding(Dimens.dpToPx(10));
    return v;
  }
}
