/*
 * Receives banner messages keyed by MessageId. Implementations supply publish, dismiss and
 * isShowing. The default show helpers build a Message with the matching severity and dismissible
 * flag and send it through publish. The listener setters and refresh are no-ops unless overridden.
 */
package t3.eldanex.gui.messages;

import java.util.function.Consumer;

public interface MessageSink {

  /**
   * No severity is set here, so MessageBuilder's default applies.
   */
  default void showInfo(MessageId id, String text) {
    publish(new MessageBuilder(id, text).build());
  }

  default void showInfoDismissible(MessageId id, String text) {
    publish(new MessageBuilder(id, text).dismissible().build());
  }

  default void showHint(MessageId id, String text) {
    publish(new MessageBuilder(id, text).severity(Severity.HINT).build());
  }

  default void showHintDismissible(MessageId id, String text) {
    publish(new MessageBuilder(id, text).severity(Severity.HINT).dismissible().build());
  }

  default void showWarning(MessageId id, String text) {
    publish(new MessageBuilder(id, text).severity(Severity.WARNING).build());
  }

  default void showWarningDismissible(MessageId id, String text) {
    publish(new MessageBuilder(id, text).severity(Severity.WARNING).dismissible().build());
  }

  boolean isShowing(MessageId id);

  void publish(Message message);

  void dismiss(MessageId id);

  default void setActionListener(Consumer listener) {}

  default void setDismissListener(Consumer listener) {}

  default void refresh() {}
}
