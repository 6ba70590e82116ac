package com.DORROVIO;

import static org.junit.Assert.*;

import com.peldelia.gamelunesdk.ui.LoginActivity;
import com.peldelia.gamelunesdk.util.GLApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void guest() {
        UnityPlayerNativeActivity game = TestGame.start();
        MoblieInterFace.Login();
        LoginActivity login = TestGame.started(game, LoginActivity.class);
        TestGame.click(TestGame.view(login, "peldelia_btn_login_device"));
        TestGame.await(() -> TestGame.lastMessage("LoginCallback") != null);
        System.out.println(TestGame.lastMessage("LoginCallback"));
        assertTrue(login.isFinishing());
        assertNotNull(GLApplication.getInstance().getUser().getOpenId());
    }
}
