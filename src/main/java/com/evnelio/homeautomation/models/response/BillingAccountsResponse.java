/*
 * Gson response that adds the list of billing accounts from the billingAccounts key to the fields
 * inherited from HAValidationResult.
 */
package com.evnelio.homeautomation.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.HAValidationResult;

import java.util.ArrayList;

public class BillingAccountsResponse extends HAValidationResult {
    @Expose
    @SerializedName("billingAccounts")
    private ArrayList<BillingAccount> billingAccounts;

    /**
     * Returns the deserialized list itself, or null when the key was absent from the JSON.
     */
    public ArrayList<BillingAccount> getBillingAccounts() {
        return billingAccounts;
    }
}
