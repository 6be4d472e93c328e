/*
 * Hosts the installed-apps consent dialog in a DialogFragment, so the platform recreates it after
 * configuration changes.
 */
package com.teltatix.sdk.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class InstalledAppsPermissionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new InstalledAppsPermissionDialogBuilder(getActivity()).create();
    }
}
