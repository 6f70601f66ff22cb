/*
 * Builds outbound socket packets by pairing an event name with a body. The register variant fills
 * a RegisterBody with the android channel, the tenant, and the user as target, and sends it under
 * the event "regist".
 */
package com.solmero.android.drevent.socket.packet;

import com.solmero.android.drevent.socket.packet.up.RegisterBody;
import com.solmero.android.drsocket.socket.packet.Body;
import com.solmero.android.drsocket.socket.packet.Packet;

public class PacketFactory {

    public static Packet createRegisterPacket(long tenantId, long userId, String userType) {
        RegisterBody body = new RegisterBody();
        body.setChannel("android");
        body.setTenantId(tenantId);
        body.setTo(userId);
        body.setToType(userType);
        return createPacket("regist", body);
    }

    public static Packet createPacket(String event, Body body) {
        Packet packet = new Packet();
        packet.setEvent(event);
        packet.setBody(body);
        return packet;
    }
}
