/*
 * Loads an RSA-encrypted license file from the app's private files directory, decrypts it with the
 * embedded public key, and checks the package name and the date window. Results are reported
 * through a LicenseCallback. verifyLicense calls requestLicense whenever a check fails. The first
 * time, requestLicense downloads a fresh file on a worker thread and then reruns verifyLicense; on
 * later failures it calls onInvalid. The date check runs on a second thread and takes the current
 * time from a remote server's HTTP Date header. appContext, licensePath and started are static, so
 * every instance shares them.
 */
package zendaria.modules;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import zendaria.HttpRequest;
import zendaria.Status;
import zendaria.utils.FileUtils2;
import zendaria.utils.Logger2;
import zendaria.utils.RsaUtils;
import zendaria.utils.SystemUtils;

/**
 * 本类用于解密并校验license，并支持下载license
 */


public class LicenseChecker {

	private static Context appContext ;
    private LicenseCallback callback ;
    private static String licensePath ;
    private static final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9Kc8mMB5RJh00kftQBQaYNlrN" +
                                               "\niNDEkin2I1bqfAjVj1G//BWnHJZHWxIbnv9L9l2vcbT4chOgtNnWNSzQ5UZNrcXx" +
                                               "\nLy+hXw/2s0EJDefUJvTCf5Gou0q2Id+jhB7RRgDAo8nbc3mA94+ASJ7I5HiPBqq5" +
                                               "\n/l/Klleio4l/zwbITQIDAQAB" ;

    /**
     * Set once the first download has started. Because the field is static, at most one download
     * is started per process, and every later failure goes to onInvalid.
     */
    private static boolean started = false ;

    public interface LicenseCallback {
       void onValid() ;
       void onInvalid();
    }

    public LicenseChecker(Context context) {
        this.appContext = context ;

        licensePath = appContext.getFilesDir().getAbsolutePath() + File.separator + Status.valid + ".lic" ;
    }

    private void verifyLicense() {
        try {
            RSAPublicKey publicKey = RsaUtils.parsePublicKey(rsaPublicKey) ;

            if(publicKey == null) return ;

            // An empty file means there is no license yet, which triggers a download.
            String licenseInfo = FileUtils2.readFile(licensePath) ;

            if(licenseInfo.length() == 0) {
                requestLicense() ;
                return ;
            }

            byte[] dec = RsaUtils.decrypt(publicKey, licenseInfo) ;

            // A null result means the content could not be decrypted with the embedded key; this
            // is treated like a missing license.
            if(dec == null) {
                requestLicense() ;
                return ;
            }

            JSONObject licenseToJson = new JSONObject(new String(dec)) ;
            String packageName = appContext.getPackageName() ;

            // The decrypted JSON must name this app's package under "android"; a license issued
            // for another package triggers a fresh download.
            if(!packageName.equals(licenseToJson.getString("android"))) {
                requestLicense() ;
                return ;
            }

            // Dates are parsed as whole days in a fixed GMT+8 zone, so the window does not depend
            // on the device's time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // 以服务端时间校验有效期
            final Date startTime = simpleDateFormat.parse(licenseToJson.getString("start_time")) ;
            final Date endTime = simpleDateFormat.parse(licenseToJson.getString("end_time")) ;

            if(endTime == null || startTime == null) {
                requestLicense() ;
            }

            Thread t = new Thread(){
                @Override
                public void run(){

                    try{
                        URL url = new URL("https://www.baidu.com");
                        URLConnection uc = url.openConnection();
                        uc.connect();  // 获取与服务器的连接
                        // The time comes from the response's Date header, not the device clock, so
                        // changing the phone's clock does not move the window; a missing header
                        // yields 0.
                        long ld = uc.getDate() ;// 取得网站日期

                        Date serverDate = new Date(ld) ;

                        double startDiff = serverDate.getTime() - startTime.getTime() ;
                        double diffResult = startDiff / (1000*60*60*24) ;

                        double endDiff = endTime.getTime() - serverDate.getTime();

                        // Because endTime is midnight at the start of the end day, adding 1 keeps
                        // that whole day valid. For example, server time half a day past endTime
                        // gives -0.5 + 1 = 0.5, which passes; more than a full day past it goes
                        // negative and fails.
                        double diffResult2 = endDiff / (1000*60*60*24) + 1 ;// 考虑只差一天的情况
                        if(diffResult < 0 || diffResult2 < 0) { // 小于0，说明未到开始时间或已过期
                            requestLicense() ;
                            return ;
                        }

                        if (callback != null) callback.onValid();

                    } catch (Exception e){
                        Logger2.log("[-]\t" + e.toString()) ;
                    }

                }
            } ;
            t.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadLicense(){
        new Thread() {
            @Override
            public void run() {
                String url = Status.state + "/downlcdb" ;
                // Posts an encrypted empty-JSON request to the /downlcdb path under Status.state.
                // Whatever comes back overwrites the license file and is verified again.
                String response = SystemUtils.postEncryptedData(url, new HttpRequest.HttpRequestBuilder().build(new JSONObject())) ;
                FileUtils2.writeToFile(response, licensePath);

                verifyLicense();
            }
        }.start() ;
    }

    private void requestLicense(){
        if(!started) {
            downloadLicense();
            started = true;
        } else {
            callback.onInvalid();
        }
    }

}
