/*
 * Wraps a single JSON object, "banksAcronym", as a string-to-string map. The getter returns the
 * map as deserialized, or null when the key is absent.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class CreditBankEntity implements Entity {
    @JsonProperty
    private Map<String, String> banksAcronym;

    public Map<String, String> getBanksAcronym() {
        return banksAcronym;
    }

}
