package app.core.common;

import net.melronex.himenu.R;

/** The string resources that the connector and image loader report errors with. */
public final class StringResources {
    public static final int connector_notInitialized = R.string.connector_notInitialized;
    /** Takes one %s argument: the detail of the failure. */
    public static final int connector_fileDownloadError = R.string.connector_fileDownloadError;
    public static final int connector_noJson = R.string.connector_noJson;
    public static final int connector_requestError = R.string.connector_requestError;

    private StringResources() {
    }
}
