/*
 * Builds and shows the survey notification. Its send action goes to handleScore, and its close
 * callback goes to onSurveyClosed, so the manager's shown and refusal state follows what the user
 * does. Each display gets a fresh random UUID as its identifier.
 */
package t3.utils.nps;

import java.util.UUID;

import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.dialogs.notifications.NotificationMessage;

class ShowSurveyAction implements Runnable
{
    final ShowSurveyTask showTask;
    
    ShowSurveyAction(ShowSurveyTask task)
    {
        this.showTask = task;
    }
    
    @Override
    public void run()
    {
        DialogHelper.INSTANCE.showNotification(new NotificationMessage(DialogType.SURVEY,
                "NPS Survey",
                "On a scale from 0 to 10 - with 10 being the best score - how likely are you to recommend DataHarbor to a friend or colleague?",
                "Send feedback",
                null,
                true,
                score -> showTask.manager.handleScore(score)),
                UUID.randomUUID(),
                showTask.manager::onSurveyClosed);
    }
}
