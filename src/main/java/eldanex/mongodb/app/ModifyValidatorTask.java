package eldanex.mongodb.app;

import org.bson.Document;

import app.utils.connman.MongoConnection;
import app.utils.uuid.async.AsyncTask;
import t3.eldanex.gui.collection.ValidatorInfo;

/**
 * Replaces the validator, level and action of a collection with one collMod command. A reply
 * that is not ok fails the task with the server's reply as message, which ValueConsumerTask then
 * hands to the caller.
 */
class ModifyValidatorTask extends AsyncTask {
    final ConnectionController actions;
    final MongoConnection connection;
    final String databaseName;
    final String collectionName;
    final ValidatorInfo validatorInfo;

    ModifyValidatorTask(ConnectionController actions, MongoConnection connection, String databaseName,
                        String collectionName, ValidatorInfo validatorInfo) {
        this.actions = actions;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.validatorInfo = validatorInfo;
    }

    @Override
    public void execute() {
        Document command = new Document("collMod", collectionName)
                .append("validator", Document.parse(validatorInfo.validator.toJson()))
                .append("validationLevel", validatorInfo.validationLevel)
                .append("validationAction", validatorInfo.validationAction);
        Document result = connection.getDatabase(databaseName).runCommand(command);
        if (ConnectionController.isNotOk(result)) {
            throw new IllegalStateException(result.toJson());
        }
    }
}
