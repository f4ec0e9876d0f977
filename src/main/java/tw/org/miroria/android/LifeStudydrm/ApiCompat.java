/*
 * Wraps framework calls that exist only on newer Android releases, so callers can reach them from
 * behind an SDK_INT check. Each method passes its arguments straight to the matching framework
 * method and returns that result. Callers must test Build.VERSION.SDK_INT against the level in
 * @RequiresApi first, as b03player does before starting its service or registering its receivers.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;

final class ApiCompat {

    /**
     * Android 8.0+ 才有 NotificationChannel
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Android 8.0+ 才有 startForegroundService()
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    static ComponentName startForegroundService(
            b03player context, Intent intent) {
        return context.startForegroundService(intent);
    }
    
    /**
     * b03player
     * 帶 flags 的 registerReceiver()（API 33+）
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    static Intent registerReceiver(b03player context, BroadcastReceiver receiver, 
    		IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
    
    /**
     * b05PlayService
     * 帶 flags 的 registerReceiver()（API 33+）
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    static Intent registerReceiver(b05PlayService context, BroadcastReceiver receiver, 
    		IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

}
