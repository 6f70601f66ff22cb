package com.solmero.android.borrow.sensor;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.sensor.api.SensorRequest;
import com.solmero.android.borrow.sensor.api.SensorUploadBodyEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.Log;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

/**
 * Process-wide singleton. It samples the gyroscope and accelerometer, stores batches in Room and
 * uploads them when loan status events arrive.
 */
public class SensorHelper {
    private static final String TAG = "SensorHelper";

    /**
     * Message codes handled by the main-thread handler below.
     */
    private static final int HANDLE_SENSOR_EVENT_GYROSCOPE_ITEM = 2;
    private static final int HANDLE_SENSOR_EVENT_ACCELEROMETER_ITEM = 1;
    private static final int HANDLE_STOP_SENSOR_ITEM = 3;
    private static final int REST_SENSOR_GYROSCOPE_PENDING_LOCK = 5;
    private static final int REST_SENSOR_ACCELEROMETER_PENDING_LOCK = 4;
    private static final int HANDLE_INSERT_SENSORDATA_ITEM = 6;

    private static SensorHelper instance;

    private SensorDatabase database;
    private Context context;
    private boolean registered = false;

    /**
     * Volatile because it is set by upload callers and cleared from Rx callbacks on background
     * threads.
     */
    private volatile boolean uploading = false;
    private boolean accelerometerPending = false;
    private boolean gyroscopePending = false;
    private int accelerometerCount = 0;
    private int gyroscopeCount = 0;

    /**
     * Created on the first sample. Each sensor is capped at 10 entries, so it holds at most 20
     * before an insert is requested.
     */
    private List<SensorData> sensorDataBuffer;
    private SensorAlarmReceiver.SENSOR_DATA_TYPE sensorDataType;

    // Each listener takes one sample and then ignores events until the delayed unlock message arrives.
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (accelerometerPending) {
                return;
            }
            accelerometerPending = true;
            SensorData sensorData = new SensorData();
            // Seconds, not milliseconds: 1700000000123 ms is stored as 1700000000.
            sensorData.setTimestamp(System.currentTimeMillis()/1000);
            sensorData.setX(event.values[0]);
            sensorData.setY(event.values[1]);
            sensorData.setZ(event.values[2]);
            sensorData.setSensorType(sensorTypeName(event.sensor.getType()));

            Message message = Message.obtain();
            message.what = HANDLE_SENSOR_EVENT_ACCELEROMETER_ITEM;
            message.obj = sensorData;
            handler.sendMessage(message);

            Message messageUnlock = Message.obtain();
            messageUnlock.what = REST_SENSOR_ACCELEROMETER_PENDING_LOCK;
            // The 500 ms unlock limits each sensor to about two samples per second, even though
            // the sampling period is 100 ms.
            handler.sendMessageDelayed(messageUnlock, 500);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener gyroscopeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (gyroscopePending) {
                return;
            }
            gyroscopePending = true;
            SensorData sensorData = new SensorData();
            sensorData.setTimestamp(System.currentTimeMillis()/1000);
            sensorData.setX(event.values[0]);
            sensorData.setY(event.values[1]);
            sensorData.setZ(event.values[2]);
            sensorData.setSensorType(sensorTypeName(event.sensor.getType()));

            Message message = Message.obtain();
            message.what = HANDLE_SENSOR_EVENT_GYROSCOPE_ITEM;
            message.obj = sensorData;
            handler.sendMessage(message);

            Message messageUnlock = Message.obtain();
            messageUnlock.what = REST_SENSOR_GYROSCOPE_PENDING_LOCK;
            handler.sendMessageDelayed(messageUnlock, 500);

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    /**
     * Uses the main looper. Listeners registered without a Handler also get events there, so the
     * buffer, counters and pending flags are touched by one thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on a background scheduler. It inserts the whole list, then clears it and resets
        // both counters. A null list is ignored.
        void flushBuffer(List list) throws Exception {
            if (list != null) {
                SensorData data[] = (SensorData[]) list.toArray(new SensorData[list.size()]);
                SensorHelper.this.database.sensorDataDao().insert(data);
                list.clear();
                gyroscopeCount = accelerometerCount = 0;
            }
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case HANDLE_SENSOR_EVENT_GYROSCOPE_ITEM:
                    // Samples beyond 10 per batch are dropped until the buffer is flushed.
                    if (gyroscopeCount >= 10) {
                        break;
                    }
                    SensorData gyro = (SensorData) msg.obj;
                    if (sensorDataBuffer == null) {
                        sensorDataBuffer = new ArrayList<>(20);
                    }

                    Log.debug(TAG, gyro.toString());
                    sensorDataBuffer.add(gyro);
                    ++gyroscopeCount;

                    // 20 = 10 + 10, so the insert is requested only once both sensors have reached
                    // their cap.
                    if (sensorDataBuffer.size() >= 20) {
                        Message message = Message.obtain();
                        message.what = HANDLE_INSERT_SENSORDATA_ITEM;
                        sendMessage(message);
                    }
                    break;

                case HANDLE_SENSOR_EVENT_ACCELEROMETER_ITEM:
                    if (accelerometerCount >= 10) {
                        break;
                    }
                    SensorData acce = (SensorData) msg.obj;
                    if (sensorDataBuffer == null) {
                        sensorDataBuffer = new ArrayList<>(20);
                    }

                    Log.debug(TAG, acce.toString());
                    sensorDataBuffer.add(acce);
                    ++accelerometerCount;

                    if (sensorDataBuffer.size() >= 20) {
                        Message message = Message.obtain();
                        message.what = HANDLE_INSERT_SENSORDATA_ITEM;
                        sendMessage(message);
                    }
                    break;

                case HANDLE_STOP_SENSOR_ITEM:
                    stopSensors();
                    break;

                case REST_SENSOR_ACCELEROMETER_PENDING_LOCK:
                    accelerometerPending = false;
                    break;

                case REST_SENSOR_GYROSCOPE_PENDING_LOCK:
                    gyroscopePending = false;
                    break;

                case HANDLE_INSERT_SENSORDATA_ITEM:
                    // The live buffer instance is passed and is cleared only after the insert
                    // finishes.
                    Observable.just(sensorDataBuffer)
                            .subscribeOn(Schedulers.io())
                            .subscribe((list) -> flushBuffer(list));

                    // Sensors stop right after the insert is requested, so each start yields one
                    // batch.
                    Message message = Message.obtain();
                    message.what = HANDLE_STOP_SENSOR_ITEM;
                    handler.sendMessage(message);
                    break;
            }
        }
    };

    private SensorHelper(Context context) {
        this.context = context;
        database = Room.databaseBuilder(context.getApplicationContext(), SensorDatabase.class, "database-sensor")
                .fallbackToDestructiveMigration().build();
    }

    /**
     * Double-checked singleton. Only the application context is kept, so no Activity is retained.
     */
    public static SensorHelper getInstance(Context context) {

        if (instance == null) {

            synchronized (SensorHelper.class) {

                if (instance == null) {
                    instance = new SensorHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void register() {
        OttoBus.register(this);
    }

    void startSensors(SensorAlarmReceiver.SENSOR_DATA_TYPE type) {

        if (!registered) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

                // 100000 is the sampling period in microseconds, which is 100 ms.
                sensorManager.registerListener(gyroscopeListener,
                        gyroscope, 100000);

                Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                sensorManager.registerListener(accelerometerListener,
                        accelerometer, 100000);

            }
            // Set even when SensorManager is null, so further starts are no-ops until stopSensors
            // runs.
            registered = true;
            sensorDataType = type;
        }
    }


    void stopSensors() {
        if (registered) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(gyroscopeListener);
                sensorManager.unregisterListener(accelerometerListener);
            }
            registered = false;
        }
    }

    public void upload(String sensorSource) {
        // Only one upload runs at a time. Both the result and the error handlers clear the flag.
        if (uploading) {
            Log.debug(TAG, "isUploading, ignore");
            return;
        }
        uploading = true;
        Log.debug(TAG, "Uploading Begin");
        Flowable.just(database)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap((SensorDatabase db) -> buildUploadPublisher(sensorSource, db))
                .flatMap( (SensorUploadBodyEntity entity) -> submitSensorData( entity) )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe((ContentWrapper<BooleanEntity> result) -> {
                    handleUploadResult(result); },
                        (Throwable err) -> {
                    handleUploadError(err); });
    }

    private static Publisher<SensorUploadBodyEntity> buildUploadPublisher(String sensorSource,SensorDatabase db) throws Exception {
        List<SensorData> gyroscopeData = new ArrayList<>();
        List<SensorData> accelerometerData = new ArrayList<>();
        // An empty table emits an error, which reaches handleUploadError and resets uploading.
        if(db.sensorDataDao().count() <= 0) {
            return  Flowable.error(new Throwable("SensorHelperempty"));
        }
        gyroscopeData.addAll(db.sensorDataDao().findBySensorType("gyroscope"));
        accelerometerData.addAll(db.sensorDataDao().findBySensorType("accelerometer"));
        List<SensorUploadBodyEntity.SensorDataEntity> entities = new ArrayList<>();
        // The gyroscope batch is sent with type 1 and the accelerometer batch with type 2.
        SensorUploadBodyEntity.SensorDataEntity gyroscopeEntity = new SensorUploadBodyEntity.SensorDataEntity(gyroscopeData,sensorSource,1);
        SensorUploadBodyEntity.SensorDataEntity accelerometerEntity = new SensorUploadBodyEntity.SensorDataEntity(accelerometerData,sensorSource,2);
        entities.add(gyroscopeEntity);
        entities.add(accelerometerEntity);
        SensorUploadBodyEntity entity = new SensorUploadBodyEntity(entities);
        return Flowable.just(entity);
    }

    private static Publisher<ContentWrapper<BooleanEntity>> submitSensorData(SensorUploadBodyEntity entity) throws Exception{
        return ServiceCreator.createFlowable("uploadGyroscopeAndLinearAccelerator",
                BorrowApplication.Companion.getRetrofit().create(SensorRequest.class)
                        .submitSensor(entity));
    }

    private void handleUploadResult(ContentWrapper<BooleanEntity> result) throws Exception{
        uploading = false;
        // Local rows are wiped only when the server reports success. Otherwise they stay for the
        // next upload.
        if (result.getContent().isResult()) {
            Log.debug(TAG, "upload success");
            database.clearAllTables();
        }
    }

    private void handleUploadError(Throwable err) throws Exception{
        uploading = false;
        Log.debug(TAG, "upload error");
        err.printStackTrace();
    }

    @Subscribe
    public void onLoanStatus(BorrowSummaryWrapper wrapper) {
        // L_APPLY and L_ISSUE upload and arm a SHORT or LONG alarm only if none is active.
        // L_APPROVE and L_CLOSE cancel alarms and upload once more.
        if (TextUtils.equals(wrapper.getStatus(), "L_APPLY")) {

            if(!SensorAlarmReceiver.isAlarmActive()){
                upload(wrapper.getSubStatus());
                SensorAlarmReceiver.setAlarm(context, SensorAlarmReceiver.SENSOR_DATA_TYPE.SHORT);
            }

        } else if (TextUtils.equals(wrapper.getStatus(), "L_APPROVE")) {

            SensorAlarmReceiver.cancelAlarms(context);
            upload(wrapper.getSubStatus());

        } else if (TextUtils.equals(wrapper.getStatus(), "L_ISSUE")) {
            if(!SensorAlarmReceiver.isAlarmActive()){
                upload(wrapper.getSubStatus());
                SensorAlarmReceiver.setAlarm(context, SensorAlarmReceiver.SENSOR_DATA_TYPE.LONG);

            }
        } else if (TextUtils.equals(wrapper.getStatus(), "L_CLOSE")) {

            SensorAlarmReceiver.cancelAlarms(context);
            upload(wrapper.getSubStatus());
        }
    }


    private String sensorTypeName(int sensorType) {
        // These names must match the strings queried in buildUploadPublisher. Other types map to
        // "" and are never selected for upload.
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                return "accelerometer";

            case Sensor.TYPE_GYROSCOPE:
                return "gyroscope";

            default:
                return "";
        }
    }
}
