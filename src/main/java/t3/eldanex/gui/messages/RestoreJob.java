package t3.eldanex.gui.messages;

import t3.common.license.TrialLicense;

/**
 * Licence terms for the sample messages: an Ultimate subscription unless changed.
 */
class RestoreJob implements TrialLicense {
    private boolean subscription = true;
    private boolean projectLicense;
    private boolean customLicense;

    RestoreJob withSubscription(boolean subscription) {
        this.subscription = subscription;
        return this;
    }

    RestoreJob withProjectLicense(boolean projectLicense) {
        this.projectLicense = projectLicense;
        return this;
    }

    RestoreJob withCustomLicense(boolean customLicense) {
        this.customLicense = customLicense;
        return this;
    }

    @Override
    public boolean isSubscription() {
        return subscription;
    }

    @Override
    public boolean isProjectLicense() {
        return projectLicense;
    }

    @Override
    public boolean isCustomLicense() {
        return customLicense;
    }

    @Override
    public boolean isRenewalHidden() {
        return false;
    }

    @Override
    public boolean isBasic() {
        return false;
    }

    @Override
    public boolean isPro() {
        return false;
    }

    @Override
    public boolean isUltimate() {
        return true;
    }
}
