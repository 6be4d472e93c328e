/*
 * Builds a consent dialog for collecting the list of installed apps, with a fixed Polish message
 * and allow/deny buttons whose listeners store the choice in InternalPrefs. Both constructors keep
 * the context and set up the message and buttons immediately, so create() can be called right
 * away, or the defaults can be overridden afterwards.
 */
package com.teltatix.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltatix.sdk.preferences.InternalPrefs;

public class InstalledAppsPermissionDialogBuilder extends AlertDialog.Builder {
    private Context context;
    public InstalledAppsPermissionDialogBuilder(Context context) {
        super(context);
        // The listeners read this field when a button is clicked, so it must be set for the choice
        // to be saved.
        this.context = context;
        initButtons();
    }

    public DialogInterface.OnClickListener getDefaultNegativeButtonListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                InternalPrefs.CollectionPrefs.setCollectingInstalledApps(context, false);
            }
        };
    }

    public DialogInterface.OnClickListener getDefaultPositiveButtonListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                InternalPrefs.CollectionPrefs.setCollectingInstalledApps(context, true);
            }
        };
    }

    private void initButtons() {
        // Calling setMessage or the button setters again after construction replaces these
        // defaults.
        setMessage(getDefaultMessage())
            .setPositiveButton("Pozwól", getDefaultPositiveButtonListener())
            .setNegativeButton("Nie pozwalaj", getDefaultNegativeButtonListener());
    }

    public InstalledAppsPermissionDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initButtons();
    }

    public CharSequence getDefaultMessage() {
        // The message is hardcoded rather than loaded from resources, so it is shown in the same
        // language everywhere.
        return "Prośba o wyrażenie zgody na zbieranie informacji jakich aplikacji używasz na tym urządzeniu. Informacja ta, w pełni anonimowa, pozwoli nam lepiej dopasowywać treści do Twoich zainteresowań i preferencji. Dziękujemy.";
    }
}
