package t3.common.license.trial;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Properties;
import java.util.TreeMap;

import t3.common.license.LicenseContext;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseFiles;
import t3.common.license.NoLicense;
import t3.utils.Edition;
import t3.utils.connman.version.AppVersion;

/**
 * The trials installed for one edition, one record per major and minor app version. A version
 * without its own record still sees the latest older trial, so a trial once used is never
 * offered as an initial trial again. Records that could not have been written by this code (a
 * trial longer than {@link #TRIAL_DAYS}, or starting after today) count as tampered: they grant
 * nothing and stop any new trial.
 */
public class TrialStorage {
    /**
     * How long a trial runs, initial or reactivated.
     */
    public static final int TRIAL_DAYS = 7;

    private final LicenseContext context;
    private final Edition edition;
    private final String fileName;

    public TrialStorage(LicenseContext context, Edition edition) {
        this.context = context;
        this.edition = edition;
        this.fileName = "trial_" + edition.name();
    }

    private String versionKey() {
        return context.getVersion().getMajor() + "." + context.getVersion().getMinor();
    }

    private LocalDate today() {
        return LocalDate.ofInstant(context.getEndDate(), ZoneId.systemDefault());
    }

    /**
     * @return the trial for this version, else the latest trial of an older version, else no
     *         licence (marked tampered when a record is not one this code writes)
     */
    public LicenseEdition getLicense() {
        Properties records = LicenseFiles.load(fileName);
        TreeMap<AppVersion, TrialStatus> trials = new TreeMap<>();
        for (String name : records.stringPropertyNames()) {
            if (!name.endsWith(".start")) {
                continue;
            }
            String key = name.substring(0, name.length() - ".start".length());
            TrialStatus trial = read(records, key);
            if (trial == null) {
                return new NoLicense(true);
            }
            trials.put(AppVersion.parse(key), trial);
        }
        AppVersion current = AppVersion.of(context.getVersion().getMajor(), context.getVersion().getMinor());
        var entry = trials.floorEntry(current);
        if (entry == null) {
            return LicenseEdition.NONE;
        }
        return entry.getValue();
    }

    private TrialStatus read(Properties records, String key) {
        try {
            AppVersion version = AppVersion.parse(key);
            LocalDate start = LocalDate.parse(records.getProperty(key + ".start"));
            String endText = records.getProperty(key + ".end");
            LocalDate end = endText == null ? start.plusDays(TRIAL_DAYS) : LocalDate.parse(endText);
            if (start.isAfter(today()) || end.isBefore(start) || end.isAfter(start.plusDays(TRIAL_DAYS))) {
                return null;
            }
            boolean enabled = Boolean.parseBoolean(records.getProperty(key + ".enabled", "true"));
            boolean extended = Boolean.parseBoolean(records.getProperty(key + ".extended", "false"));
            return new TrialStatus(edition, version, start, end, enabled, extended, endText == null, today());
        } catch (DateTimeParseException | IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isActive() {
        LicenseEdition license = getLicense();
        return license instanceof TrialStatus && ((TrialStatus) license).isRunning();
    }

    /**
     * Starts the initial trial for this version today.
     *
     * @throws IllegalStateException when the trial data was tampered with or a trial was already used
     */
    public void install(boolean tampered) {
        LicenseEdition license = getLicense();
        if (tampered || !(license instanceof NoLicense) || ((NoLicense) license).isTampered()) {
            throw new IllegalStateException("A trial has been used already or its data was tampered with");
        }
        write(false);
    }

    /**
     * Starts a new trial for this version when the last one belongs to an older version.
     */
    public void reactivate() {
        LicenseEdition license = getLicense();
        if (!(license instanceof TrialStatus) || !((TrialStatus) license).isValidFor(context.getVersion())) {
            throw new IllegalStateException("No trial can be reactivated for this version");
        }
        write(true);
    }

    private void write(boolean extended) {
        Properties records = LicenseFiles.load(fileName);
        String key = versionKey();
        LocalDate start = today();
        records.setProperty(key + ".start", start.toString());
        records.setProperty(key + ".end", start.plusDays(TRIAL_DAYS).toString());
        records.setProperty(key + ".enabled", "true");
        records.setProperty(key + ".extended", Boolean.toString(extended));
        store(records);
    }

    private void store(Properties records) {
        try {
            LicenseFiles.store(fileName, records);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not store the trial state", e);
        }
    }

    /**
     * Switches this version's trial on or off; it keeps running towards the same end date.
     */
    public void setEnabled(boolean enabled) {
        Properties records = LicenseFiles.load(fileName);
        String key = versionKey();
        if (records.getProperty(key + ".start") == null) {
            return;
        }
        records.setProperty(key + ".enabled", Boolean.toString(enabled));
        store(records);
    }

    /**
     * Rewrites the records, giving those from older versions their end date.
     */
    public void persist() throws IOException {
        Properties records = LicenseFiles.load(fileName);
        for (String name : records.stringPropertyNames()) {
            if (name.endsWith(".start")) {
                String key = name.substring(0, name.length() - ".start".length());
                if (records.getProperty(key + ".end") == null) {
                    LocalDate start = LocalDate.parse(records.getProperty(name));
                    records.setProperty(key + ".end", start.plusDays(TRIAL_DAYS).toString());
                }
            }
        }
        LicenseFiles.store(fileName, records);
    }

    /**
     * Forgets this version's trial record.
     */
    public void flush() {
        Properties records = LicenseFiles.load(fileName);
        String key = versionKey();
        boolean changed = false;
        for (String suffix : new String[]{".start", ".end", ".enabled", ".extended"}) {
            changed |= records.remove(key + suffix) != null;
        }
        if (!changed) {
            return;
        }
        if (records.isEmpty()) {
            LicenseFiles.delete(fileName);
        } else {
            store(records);
        }
    }
}
