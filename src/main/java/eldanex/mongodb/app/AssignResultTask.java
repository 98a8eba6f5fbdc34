package eldanex.mongodb.app;

import java.util.function.Function;

import t3.eldanex.gui.collection.ValidatorInfo;
import app.utils.uuid.async.AbstractTask;

/**
 * Always calls onResult. The error is null on success, so the callback must check
 * validatorInfo.loadError itself.
 */
class AssignResultTask extends AbstractTask {
	final ConnectionController actions;
	final ValidatorInfo validatorInfo;
	final Function onResult;

	AssignResultTask(ConnectionController aActions, ValidatorInfo validatorInfo, Function onResult) {
		actions = aActions;
		this.validatorInfo = validatorInfo;
		this.onResult = onResult;
	}

	@Override
	public void run() {
		validatorInfo.loadError = getError();
		onResult.apply(validatorInfo);
	}
}
