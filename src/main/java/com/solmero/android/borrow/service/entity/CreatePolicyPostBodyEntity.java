/*
 * Request body holding seven strings for creating a policy, all set once through the constructor.
 * No getters or setters are defined. Its toString masks the password and the ssn.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;

public class CreatePolicyPostBodyEntity implements Entity {
    private String name;
    private String account;
    private String password;
    private String website;
    private String phone;
    private String ssn;
    private String loanAppId;

    public CreatePolicyPostBodyEntity(String name, String account, String password, String website, String phone, String ssn, String loanAppId) {
        this.name = name;
        this.account = account;
        this.password = password;
        this.website = website;
        this.phone = phone;
        this.ssn = ssn;
        this.loanAppId = loanAppId;
    }

    @Override
    public String toString() {
        // The password and ssn are printed as *** so that logging the object does not show them.
        // Phone and the other fields appear as given, and null values print as "null".
        return "{  name: " + name + ", account: " + account + ", password: ***, website: " + website + ", phone: " + phone
            + ", ssn: ***, loanAppId: " + loanAppId + " }";
    }
}
