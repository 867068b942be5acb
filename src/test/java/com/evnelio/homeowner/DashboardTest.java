package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.evnelio.homeowner.ui.SiteDetailActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.pointAtStandIn();
    }

    @Test
    public void oneSiteOwnerLandsOnTheDashboard() throws Exception {
        Intent dashboard = AppFlow.signIn("owner@example.com", "Owner#2024");
        assertEquals(SiteDetailActivity.class.getName(), dashboard.getComponent().getClassName());
        SiteDetailActivity activity = AppFlow.start(SiteDetailActivity.class, dashboard);
        AppFlow.runLooperFor(3000);
        System.out.println(AppFlow.texts(activity.getWindow().getDecorView()));
    }
}
