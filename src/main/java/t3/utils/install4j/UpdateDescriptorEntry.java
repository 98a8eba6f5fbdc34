package t3.utils.install4j;

/**
 * One version offered by the update descriptor.
 */
public final class UpdateDescriptorEntry {
    private final String newVersion;
    private final String fileName;
    private final boolean archive;
    private final boolean singleBundle;

    UpdateDescriptorEntry(String newVersion, String fileName, boolean archive, boolean singleBundle) {
        this.newVersion = newVersion;
        this.fileName = fileName;
        this.archive = archive;
        this.singleBundle = singleBundle;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isArchive() {
        return archive;
    }

    public boolean isSingleBundle() {
        return singleBundle;
    }

    /**
     * Whether the installer of this version is already on disk; never in a build without the
     * downloader.
     */
    public boolean isDownloaded() {
        return false;
    }
}
