package es.zaltaren.wayfinding;

import androidx.annotation.NonNull;

/** Throw it when a method is called before onSuccess(). */
public class UnsupportedConfigurationException extends RuntimeException {

    /**
     * Unchecked. The message names the command that was called too early.
     */
    public UnsupportedConfigurationException(@NonNull String message) {
        super(message);
    }
}
