package com.midalor.worker.signin;

import com.midalor.worker.BackendTestBase;
import com.midalor.worker.activity.MainFragmentActivity;
import com.midalor.worker.entity.UserInfoEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AutoLoginTest extends BackendTestBase {
    @Test
    public void savedLoginOpensMainScreen() {
        MainFragmentActivity main = startLoggedIn(USER, PASSWORD);
        UserInfoEntity user = main.getIntent().getParcelableExtra("userInfo");
        assertEquals(USER, user.getUserName());
    }
}
