package com.calreren.sdk.box

import com.calreren.sdk.actiondata.ActionContext

/**
 * What a PIN dialog's OK button needs to submit the form once the PIN is entered.
 */
internal class PinDialogArgs(
    @JvmField val owner: FormManager,
    @JvmField val sbBox: FormSubmitBox,
    @JvmField val submitActionData: FormManager.FormSubmitActions,
    @JvmField val context: ActionContext
)
