/*
 * Builds a login form in code with a name field, a password field and a button, and keeps the
 * fields and a click counter package-private so that the auto-fill test can read them directly.
 */
package com.garsadex.sso;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The app's login form, for the auto-fill test: name (id 1), password (id 2), login button. */
public class LoginFormActivity extends Activity {
    EditText name;
    EditText password;
    /**
     * This counts login clicks, and only the button's listener changes it, so it shows whether an
     * auto-submit happened.
     */
    int submits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        name = new EditText(this);
        name.setId(1);
        password = new EditText(this);
        password.setId(2);
        Button login = new Button(this);
        login.setOnClickListener(v -> submits++);
        // Children are added in the order name, password, button, so the button is the form's
        // third child.
        form.addView(name);
        form.addView(password);
        form.addView(login);
        setContentView(form);
    }
}
