package com.synetro.krasnalewewroclawiu.Utils;

import android.app.AlertDialog;

import com.synetro.krasnalewewroclawiu.Activities.MainActivity;
import com.synetro.krasnalewewroclawiu.R;

/**
 * The boss pop-up. Its positive button shows the boss on the map.
 */
public class MyDialog {

    public void showDialog(MainActivity a, int points, String text) {
        new AlertDialog.Builder(a, R.style.AlertDialogTheme)
                .setTitle(R.string.boss_dialog_title)
                .setMessage(a.getString(R.string.boss_dialog_text, points, text))
                .setPositiveButton(R.string.boss_dialog_show, (dialog, which) -> a.positiveButton())
                .setNegativeButton(R.string.boss_dialog_later, null)
                .show();
    }
}
