/*
 * Named sets of copy modes that a copy operation can offer, each with the mode chosen by default.
 * The default is the first offered mode unless given explicitly, as for COPY_INTO_SELF, which
 * offers APPEND and CREATE_NEW_TARGET but starts on CREATE_NEW_TARGET.
 */
package dbtool.utils.export;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;

public enum CopyModePreset {
    DEFAULT(Lists.newArrayList(CopyMode.APPEND, CopyMode.REPLACE_TARGET, CopyMode.CREATE_NEW_TARGET)),
    REPLACE_ONLY(Lists.newArrayList(CopyMode.REPLACE_TARGET)),
    COPY_INTO_SELF(Lists.newArrayList(CopyMode.APPEND, CopyMode.CREATE_NEW_TARGET), CopyMode.CREATE_NEW_TARGET),
    DUPLICATE(Lists.newArrayList(CopyMode.CREATE_NEW_TARGET));
    
    final List offeredCopyModes;
    final CopyMode defaultCopyMode;

    private CopyModePreset(List offeredCopyModes) {
        this(offeredCopyModes, (CopyMode) offeredCopyModes.get(0));
    }

    private CopyModePreset(List offeredCopyModes, CopyMode defaultCopyMode) {
        // A default outside the offered list makes enum initialisation fail with an
        // IllegalArgumentException.
        Validate.isTrue(offeredCopyModes.contains(defaultCopyMode));
        this.offeredCopyModes = Collections.unmodifiableList(Lists.newArrayList(offeredCopyModes));
        this.defaultCopyMode = defaultCopyMode;
    }
}
