/*
 * Contract taking an array of node attribute keys and a Kotlin callback that receives a
 * BoxViewBinding typed to the box and view.
 */
package com.calreren.sdk.ui.view;

import android.view.View;

import com.calreren.sdk.box.JGOBox;
import com.calreren.sdk.box.params.JGONodeAttributeKey;

public interface NodeAttributeBinder<BoxT extends JGOBox, ViewT extends View> {
    void bindAttributes(
        JGONodeAttributeKey[] attributes,
        kotlin.jvm.functions.Function1<? super BoxViewBinding<BoxT, ViewT>, kotlin.Unit> block
    );
}
