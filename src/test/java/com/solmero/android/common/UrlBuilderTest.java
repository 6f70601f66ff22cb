package com.solmero.android.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {
    @Test
    public void pathsJoinTheBaseUrlAndAbsoluteUrlsPassThrough() {
        UrlBuilder.setBaseUrl("https://borrower.lender.example/");
        assertEquals("https://borrower.lender.example/api/v2/a", UrlBuilder.buildUrl("api/v2/a"));
        assertEquals("https://borrower.lender.example/api/v2/a", UrlBuilder.buildUrl("/api/v2/a"));
        assertEquals("http://other.example/x", UrlBuilder.buildUrl("http://other.example/x"));
        assertEquals("", UrlBuilder.buildUrl(null));
    }
}
