package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for Google Play services' SignInButton (the Play services host and its resources are
 * absent here): a plain button from the layout, saying "Sign in" unless the layout gives it text.
 */
public class SignInButton extends Button {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Sign in");
    }
}
