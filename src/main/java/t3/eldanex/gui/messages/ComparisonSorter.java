package t3.eldanex.gui.messages;

/**
 * Passes sample messages on to a message bar, each made dismissible so the viewer can clear them
 * one by one.
 */
class ComparisonSorter implements MessageSink {
    private final MessageSink target;

    ComparisonSorter(MessageSink target) {
        this.target = target;
    }

    @Override
    public boolean isShowing(MessageId id) {
        return target.isShowing(id);
    }

    @Override
    public void publish(Message message) {
        target.publish(new Message(message.getId(), message.getText(), message.getSeverity(), true));
    }

    @Override
    public void dismiss(MessageId id) {
        target.dismiss(id);
    }
}
