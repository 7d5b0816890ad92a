/*
 * Puts a service in the foreground with the media-playback type, using one notification id for the
 * plain start and another for the replay start, so the two notifications stay separate.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Foreground start with the media-playback type, which API 29 and later take. */
public final class NotificationHelper {
    public static void startForeground(Service service, Notification notification) {
        // For the three-argument call, the type must be one the service declares in its manifest,
        // or Android throws.
        service.startForeground(41, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    public static void startVodForeground(Service service, Notification notification) {
        service.startForeground(42, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
