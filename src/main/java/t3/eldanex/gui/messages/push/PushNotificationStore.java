/*
 * Stores the notifications already shown in one zip file at the path AppPaths resolves for
 * "notifications". The zip holds a single entry with the XStream-serialized set.
 * loadSavedNotifications returns null when the file is missing, and an empty set when the file
 * can't be read. saveNotification reads the current set, adds one item and rewrites the whole
 * file. The single instance is created on the first getInstance call.
 */
package t3.eldanex.gui.messages.push;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.messages.push.model.SavedNotification;
import t3.utils.AppPaths;
import t3.utils.XStreamFactory;

public class PushNotificationStore {
  private static PushNotificationStore instance;
  private final Path notificationsPath;

  private PushNotificationStore() {
    notificationsPath = AppPaths.resolve("notifications");
  }

  public static PushNotificationStore getInstance() {
    if (null == instance) {
      instance = new PushNotificationStore();
    }

    return instance;
  }

  public Path getNotificationsPath() {
    return notificationsPath;
  }

  public Set loadSavedNotifications() {
    // A missing file gives null rather than an empty set, and PushNotificationTask retries the
    // load each run while the cache is null.
    if (null != notificationsPath && !Files.exists(notificationsPath)) {
      Logger.info("Notifications file does not exists: " + notificationsPath);
      return null;
    }

    return readNotifications(notificationsPath);
  }

  private Set readNotifications(Path zippedJsonFilePath) {
    XStream xstream = XStreamFactory.create();
    Set notifications = new HashSet<>();
    Logger.info("Reading previous push notifications started.");

    try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zippedJsonFilePath)))) {
      ZipEntry entry = zipInputStream.getNextEntry();
      // Only an archive whose first entry has the name saveNotification writes is read; anything
      // else yields the empty set.
      if (entry == null || !"3t.notifications".equals(entry.getName())) {
        return notifications;
      }
      Object parsed = xstream.fromXML(zipInputStream);
      // A parsed object that isn't a Set, or any read or parse exception, falls through to the
      // empty set.
      if (parsed instanceof Set) {
        Logger.info("Reading previous push notifications completed.");
        return (Set) parsed;
      }
    } catch (Exception e) {
      Logger.error("Reading previous push notifications failed: " + e);
    }

    return notifications;
  }

  public void saveNotification(SavedNotification notification) {
    if (notification == null || notificationsPath == null) {
      return;
    }

    Set currentNotifications = new HashSet();
    // The existing set is read and the new item added to it, so earlier entries survive the
    // rewrite below.
    if (Files.exists(notificationsPath)) {
      currentNotifications = readNotifications(notificationsPath);
    }
    currentNotifications.add(notification);

    // Files.newOutputStream truncates an existing file by default, so the full set is written back
    // each time.
    try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(notificationsPath)))) {
      XStream xstream = XStreamFactory.create();
      zipOutputStream.putNextEntry(new ZipEntry("3t.notifications"));
      xstream.toXML(currentNotifications, zipOutputStream);
    } catch (Exception e) {
      Logger.error("Error while saving push notifications: " + e);
    }
  }
}
