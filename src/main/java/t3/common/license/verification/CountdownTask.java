/*
 * Lowers the shared resend countdown on each run; at zero or below it cancels itself and clears
 * the slot so that startCountdown can schedule a fresh one.
 */
package t3.common.license.verification;

import java.util.TimerTask;

class CountdownTask extends TimerTask
{
    @Override
    public void run()
    {
        if( EmailVerificationDialog.resendCountdown.decrementAndGet() <= 0 )
        {
            cancel();
            EmailVerificationDialog.sharedCountdownTask = null;
        }
    }
}
