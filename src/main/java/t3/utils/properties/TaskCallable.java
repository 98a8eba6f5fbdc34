/*
 * Adapts a Task to ThrowingSupplier: get runs the task on the calling thread and returns null.
 */
package t3.utils.properties;

import t3.utils.Task;
import t3.utils.ThrowingSupplier;

class TaskCallable implements ThrowingSupplier {
  final Task task;
  final PropertyStore store;

  TaskCallable(PropertyStore store, Task task) {
    this.store = store;
    this.task = task;
  }

  public Void call() throws Throwable {
    task.run();
    return null;
  }

  @Override
  public Object get() throws Throwable {
    return call();
  }
}
