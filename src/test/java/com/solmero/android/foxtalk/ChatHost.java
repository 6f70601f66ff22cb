package com.solmero.android.foxtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import android.support.v4.content.FileProvider;

import com.solmero.android.drevent.service.EventService;
import com.solmero.android.drsocket.service.SocketService;
import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.speedloan1.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The chat's hosts on this machine, for the tests and the start: the chat's ConnectionConfig made from the
 * IM_SERVER/IM_AUTH_SERVER strings (src/local/res points them at the backend stand-in), and the socket and event
 * services created and handed to bindService, and the chat's file provider created, as Android does for the
 * manifest's services and providers.
 */
public final class ChatHost {

    /** A ConnectionConfig whose hosts come from the app's resources. */
    static final class LocalConnectionConfig extends ConnectionConfigs.AbsConnectionConfig {
        private final Context context;

        LocalConnectionConfig(Context context) {
            this.context = context;
        }

        @Override
        public String getAuthBaseUrl() {
            return context.getString(R.string.IM_AUTH_SERVER);
        }

        @Override
        public String getImBaseUrl() {
            return context.getString(R.string.IM_SERVER);
        }
    }

    private ChatHost() {
    }

    public static void install(Application app) {
        ConnectionConfigs.setCurrentConfig(new LocalConnectionConfig(app));
        bindable(app, SocketService.class);
        bindable(app, EventService.class);
        try {
            // a new process: FileProvider keeps the paths of an earlier test's data folder otherwise
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.buildContentProvider(ChatFileProvider.class).create(app.getPackageManager()
                .resolveContentProvider(app.getPackageName() + ".drchat.fileprovider", PackageManager.GET_META_DATA));
    }

    private static void bindable(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }
}
