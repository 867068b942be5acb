package com.evnelio.common.models;

/**
 * Holds the low-cost answer of the site that is open, so that its views read it without asking
 * again. Opening another site (search) clears it with init(null).
 */
public class LowCostSingleton {

    private static LowCostSingleton instance;

    private SiteLowCostResponse lowCostResponse;

    public static synchronized LowCostSingleton getInstance() {
        if (instance == null) {
            instance = new LowCostSingleton();
        }
        return instance;
    }

    public void init(SiteLowCostResponse lowCostResponse) {
        this.lowCostResponse = lowCostResponse;
    }

    public SiteLowCostResponse getLowCostResponse() {
        return lowCostResponse;
    }
}
