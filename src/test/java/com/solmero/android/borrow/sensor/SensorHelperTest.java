package com.solmero.android.borrow.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmero.android.Wait;
import com.solmero.android.borrow.service.entity.BorrowEntity;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.common.OttoBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.backend.Backend;
import stub.backend.ServicesApi;

@RunWith(RobolectricTestRunner.class)
public class SensorHelperTest {

    /** An applied loan starts recording gyroscope and accelerometer samples; the approved loan uploads them. */
    @Test
    public void samplesRecordedWhileAppliedAreUploadedOnApproval() throws Exception {
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(gyroscope);
        sensors.addSensor(accelerometer);
        String subStatus = "WAIT_AUDIT_" + System.nanoTime();

        OttoBus.post(loan("L_APPLY", subStatus));
        for (int i = 0; i < 10; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[3]).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[3]).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        BorrowSummaryWrapper approved = loan("L_APPROVE", subStatus);
        Wait.until("the upload", () -> {
            OttoBus.post(approved);
            return batches(backend, subStatus).size() == 2;
        });
        List<Map<?, ?>> batches = batches(backend, subStatus);
        assertEquals(20, batches.stream().mapToInt(b -> ((List<?>) b.get("dataList")).size()).sum());
    }

    private static List<Map<?, ?>> batches(Backend backend, String subStatus) {
        return backend.table(ServicesApi.SENSOR_DATA).values().stream().map(b -> (Map<?, ?>) b)
                .filter(b -> subStatus.equals(b.get("loanApplyStatus"))).collect(Collectors.toList());
    }

    private static BorrowSummaryWrapper loan(String status, String subStatus) throws Exception {
        BorrowSummaryWrapper wrapper = new BorrowSummaryWrapper();
        wrapper.setUloanBorrowEntity(new ObjectMapper().readValue(
                "{\"status\":\"" + status + "\",\"subStatus\":\"" + subStatus + "\"}", BorrowEntity.class));
        return wrapper;
    }
}
