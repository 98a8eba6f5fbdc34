package t3.k.sharing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.gson.Gson;

import t3.common.auth.AuthManager;
import t3.model.sharing.CacheResetEvent;
import t3.model.sharing.ListenerResetEvent;
import t3.utils.json.JsonSupport;

/**
 * Client of the team-sharing notification stream. The service keeps a server-sent-events stream
 * open (GET .../notifications) and writes one JSON NotificationPayload per "data:" line; each is
 * wrapped in the notification class its object type calls for and handed to every registered
 * handler. A watchdog restarts the stream when the connection goes quiet, and a broken stream is
 * reopened after a delay.
 */
public enum EventDispatcher {
    INSTANCE;

    /** Delay before a broken or refused stream is opened again. */
    static final long RETRY_DELAY_MS = 30_000L;
    /** How often the watchdog looks at the time of the last event. */
    static final long WATCHDOG_PERIOD_MS = 20_000L;

    private static final Gson gson = JsonSupport.getGson();

    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer("TeamSharingNotifications", true);
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();

    /** Set once the service has confirmed the stream; the watchdog stays idle before that. */
    volatile boolean connectedEventReceived;
    /** The pending restart, cleared by the task once it has run. */
    volatile TimerTask restartTask;

    private NotificationWatchdog watchdog;
    private volatile Thread listener;
    private volatile InputStream stream;
    private volatile boolean shutdown;

    public void addEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    /**
     * Opens the stream on a thread of its own. Nothing happens while signed out (the stream needs
     * the account's token), after shutdown, or while a stream is already open.
     */
    public synchronized void start() {
        if (shutdown || (listener != null && listener.isAlive())) {
            return;
        }
        if (!TeamSharingApi.isAuthenticated()) {
            Logger.debug("Not signed in, the team sharing notifications are not started.");
            return;
        }
        if (watchdog == null) {
            watchdog = new NotificationWatchdog(this);
            timer.schedule(watchdog, WATCHDOG_PERIOD_MS, WATCHDOG_PERIOD_MS);
        }
        connectedEventReceived = false;
        Thread t = new Thread(this::listen, "TeamSharingNotificationListener");
        t.setDaemon(true);
        listener = t;
        t.start();
    }

    /**
     * Closes the current stream, tells the handlers their state is void, and opens a new stream
     * after delayMillis. A restart already pending is replaced.
     */
    public synchronized void restart(long delayMillis) {
        closeStream();
        dispatch(h -> h.visitSharingEvent(new ListenerResetEvent()));
        if (shutdown) {
            return;
        }
        if (restartTask != null) {
            restartTask.cancel();
        }
        restartTask = new NotificationRestartTask(this);
        timer.schedule(restartTask, Math.max(0L, delayMillis));
    }

    /** Stops the stream for good; the timer thread ends with it. */
    public synchronized void onApplicationShutdown() {
        shutdown = true;
        closeStream();
        timer.cancel();
    }

    private void closeStream() {
        Thread t = listener;
        listener = null;
        connectedEventReceived = false;
        InputStream in = stream;
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.debug(e);
            }
        }
        if (t != null) {
            t.interrupt();
        }
    }

    private void listen() {
        Thread self = Thread.currentThread();
        ShareApiConfig config = ShareApiConfig.INSTANCE;
        URI uri = URI.create(config.getTeamSharingApiUrl() + config.getTeamSharingApiBasePath() + "/notifications");
        try {
            HttpRequest request = HttpRequest.newBuilder(uri)
                    .header("Authorization", "Bearer " + AuthManager.INSTANCE.getAccessToken())
                    .header("Accept", "text/event-stream")
                    .GET().build();
            HttpResponse<InputStream> response = http.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() >= 300) {
                response.body().close();
                throw new IOException("Notification stream refused with status " + response.statusCode());
            }
            stream = response.body();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while (listener == self && (line = reader.readLine()) != null) {
                    if (line.startsWith("data:")) {
                        onPayload(gson.fromJson(line.substring(5).trim(), NotificationPayload.class));
                    }
                }
            }
        } catch (Exception e) {
            if (listener == self) {
                Logger.warn("Team sharing notification stream failed: {}", e.getMessage());
            }
        } finally {
            stream = null;
        }
        // The stream ended without anyone closing it: the service went away, so try again later.
        if (listener == self && !shutdown) {
            restart(RETRY_DELAY_MS);
        }
    }

    /**
     * The stream's own events (connected, heartbeat, disconnected) come as SharedFolderNotification;
     * the others by the kind of object they are about. A fresh connection also resets the caches,
     * since whatever changed while no stream was open was never announced.
     */
    void onPayload(NotificationPayload payload) {
        if (payload == null || payload.notificationType == null) {
            return;
        }
        switch (payload.notificationType) {
            case CONNECTED -> {
                connectedEventReceived = true;
                SharedFolderNotification n = new SharedFolderNotification(payload);
                dispatch(h -> h.visitSharedFolderNotification(n));
                dispatch(h -> h.visitAccountNotification(new CacheResetEvent()));
            }
            case HEARTBEAT, DISCONNECTED -> {
                SharedFolderNotification n = new SharedFolderNotification(payload);
                dispatch(h -> h.visitSharedFolderNotification(n));
            }
            default -> dispatchObject(payload);
        }
    }

    private void dispatchObject(NotificationPayload payload) {
        if (payload.objectType == null) {
            Logger.debug("Team sharing notification without object type: {}", payload);
            return;
        }
        switch (payload.objectType) {
            case FOLDER -> {
                ShareItem n = new ShareItem(payload);
                dispatch(h -> h.visitFolderNotification(n));
            }
            case RESOURCE -> {
                ServiceItem n = new ServiceItem(payload);
                dispatch(h -> h.visitFolder(n));
            }
            case INVITATION -> {
                InvitationNotification n = new InvitationNotification(payload);
                dispatch(h -> h.visitInvitation(n));
            }
            case QUICKSHARE -> {
                ResourceNotification n = new ResourceNotification(payload);
                dispatch(h -> h.visitResourceNotification(n));
            }
            case SERVICE -> {
                ShareItemInfo n = new ShareItemInfo(payload);
                dispatch(h -> h.visitShareInfo(n));
            }
        }
    }

    /** A failing handler is logged and does not keep the others from their turn. */
    private void dispatch(Consumer<EventHandler> call) {
        for (EventHandler h : handlers) {
            try {
                call.accept(h);
            } catch (RuntimeException e) {
                Logger.error(e, "Team sharing notification handler failed");
            }
        }
    }
}
