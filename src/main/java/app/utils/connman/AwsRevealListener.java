package app.utils.connman;

import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Reveals or masks the AWS secret access key.
 */
class AwsRevealListener extends RevealListener {

	AwsRevealListener(final AuthenticationPanel panel, final ToolItem item) {
		super(panel, item);
	}

	@Override
	Text field() {
		return panel.awsSecretKey;
	}
}
