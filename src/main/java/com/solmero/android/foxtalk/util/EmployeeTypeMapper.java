/*
 * Sets a User's type from an EmployeeResponse, but only when the user's id equals the response's
 * employee id. A robot flag wins over the employee type; otherwise CUSTOMER_MANAGER becomes
 * MANAGER, CUSTOMER_SERVICE becomes EMPLOYEE, and anything else, including null, becomes UNKNOWN.
 */
package com.solmero.android.foxtalk.util;

import com.solmero.android.drevent.model.User;
import com.solmero.android.foxtalk.webservice.response.EmployeeResponse;

public class EmployeeTypeMapper {

    public static void mapType(EmployeeResponse source, User target) {
        if (target.getId() != source.getEmployeeId()) {
            return;
        }

        if (source.isRobot()) {
            target.setType("ROBOT");
        } else {
            if ("CUSTOMER_MANAGER".equals(source.getEmployeeType())) {
                target.setType("MANAGER");
            } else if ("CUSTOMER_SERVICE".equals(source.getEmployeeType())) {
                target.setType("EMPLOYEE");
            } else {
                target.setType("UNKNOWN");
            }
        }
    }
}
