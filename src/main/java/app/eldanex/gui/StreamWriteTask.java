/*
 * Asynchronous task that writes one fixed batch of rows through an import session.
 */
package app.eldanex.gui;

import java.util.List;

import app.utils.uuid.async.AsyncTask;
import t3.utils.transfer.importing.processing.ImportSession;

class StreamWriteTask extends AsyncTask {

  final ImportSession writer;
  
  final List rows;
  
  final AppWindow owner;
  
  StreamWriteTask(AppWindow owner, ImportSession writer, List rows) {
    super();

    this.owner = owner;
    
    this.writer = writer;
    
    this.rows = rows;
    
  }

  @Override
  public void execute() {
    
    try {
    
      this.writer.activate();
      
      this.writer.writeRows(this.rows);
    
    } finally {
      
      // Closed in finally, so the session is released even when activate or writeRows throws.
      this.writer.close();
      
    }
    
  }
  
}
