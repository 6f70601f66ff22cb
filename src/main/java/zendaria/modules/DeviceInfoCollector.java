package zendaria.modules;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 电话网络信息：网络运营商代码（MCC+MNC）和 SIM 卡运营商代码
 */
public class DeviceInfoCollector {
    private final TelephonyManager telephony;

    public DeviceInfoCollector(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getNetworkCode() {
        return telephony.getNetworkOperator();
    }

    public String getIspCode() {
        return telephony.getSimOperator();
    }
}
