/*
 * Task that, when run, passes the result of its own getError() to the stored consumer.
 */
package eldanex.mongodb.app;

import java.util.function.Consumer;

import app.utils.uuid.async.AbstractTask;

class ValueConsumerTask extends AbstractTask {

    final ConnectionController controller;
    final Consumer consumer;

    ValueConsumerTask(ConnectionController controller, Consumer consumer) {
        this.controller = controller;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        consumer.accept(getError());
    }
}
