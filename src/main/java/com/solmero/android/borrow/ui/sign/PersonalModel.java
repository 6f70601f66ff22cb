/*
 * Supplies the two bad-debt picker options, pairing labels with the codes TRUE and FALSE that
 * PersonalInfoActivity turns into a Boolean tag.
 */
package com.solmero.android.borrow.ui.sign;

import com.solmero.android.borrow.widget.DRPickerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonalModel {

	public static List<DRPickerViewHelper.PickerData> createBadDebtOptions() {
		List<DRPickerViewHelper.PickerData> badDebtOptions = new ArrayList<>();
		badDebtOptions.add(new DRPickerViewHelper.PickerData("是", "TRUE"));
		badDebtOptions.add(new DRPickerViewHelper.PickerData("否", "FALSE"));
		return badDebtOptions;
	}
}
