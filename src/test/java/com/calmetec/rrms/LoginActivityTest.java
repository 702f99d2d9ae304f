/*
 * Checks that a plain start shows the login form's fields, its remember box and a visible "Login"
 * button. It also checks that a new intent delivered to an already running LoginActivity keeps the
 * form, while the intent's devNum extra sets AppState's open-history flag.
 */
package com.calmetec.rrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.noaction.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void startShowsTheLoginForm() {
        LoginActivity login = startApp();

        assertTrue(login.findViewById(R.id.login_user_name) instanceof EditText);
        assertTrue(login.findViewById(R.id.login_password) instanceof EditText);
        assertTrue(login.findViewById(R.id.ckRemPW) instanceof CheckBox);
        Button button = login.findViewById(R.id.login_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Login", button.getText().toString());
    }

    @Test
    public void aLaterIntentKeepsTheLoginFormAndTakesItsPushFlag() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // newIntent reaches the existing activity without recreating it, so the button must still
        // be there and getOpenHistory must turn true.
        login.newIntent(new Intent().putExtra("devNum", "2001"));
        assertNotNull(login.get().findViewById(R.id.login_button));
        assertTrue(AppState.getInstance().getOpenHistory());
    }
}
