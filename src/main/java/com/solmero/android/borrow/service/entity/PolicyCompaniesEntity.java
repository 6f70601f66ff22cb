/*
 * Adds no fields or methods of its own beyond implementing Entity.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;

public class PolicyCompaniesEntity implements Entity {
}
