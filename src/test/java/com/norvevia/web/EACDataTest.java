package com.norvevia.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EACDataTest {

    /** The account server matches the login's accounts in lower case; the other fields go as typed. */
    @Test
    public void forLoginLowerCasesTheAccounts() {
        EACData data = EACData.forLogin("c2c.example", "Alice@Example.COM", "Secret1", "AbCd1234",
                "Old@Example.com", "OldBranch");
        assertEquals("alice@example.com", data.Account);
        assertEquals("old@example.com", data.OldAccount);
        assertEquals("Secret1", data.Password);
        assertEquals("AbCd1234", data.AppBranch);
        assertEquals("OldBranch", data.OldBranch);
    }
}
