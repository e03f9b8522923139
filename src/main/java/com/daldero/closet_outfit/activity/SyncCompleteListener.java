/*
 * Confirm-dialog listener that has the given SyncActivity upload to Drive when the user confirms;
 * cancelling does nothing.
 */
package com.daldero.closet_outfit.activity;

import app.ui.dialog.ConfirmDialog;

class SyncCompleteListener implements ConfirmDialog.ConfirmListener {

    final SyncActivity activity;

    SyncCompleteListener(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        activity.uploadToDrive();
    }
}
