/*
 * Confirm-dialog listener that calls startDownload on the given SyncActivity when the user
 * confirms; cancelling does nothing.
 */
package com.daldero.closet_outfit.activity;

import app.ui.dialog.ConfirmDialog;

class SyncErrorListener implements ConfirmDialog.ConfirmListener {

    final SyncActivity activity;

    SyncErrorListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        activity.startDownload();
    }
}
