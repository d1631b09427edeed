package com.brivotor.manager.ui.activity;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.ui.activity.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void withoutSavedTokenOpensSignIn() {
        assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void withSavedTokenOpensMainScreen() {
        signIn();
        MainActivity main = open(startApp());
        assertEquals(MainActivity.class, main.getClass());
    }
}
