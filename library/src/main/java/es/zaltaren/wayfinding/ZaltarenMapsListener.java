package es.zaltaren.wayfinding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SDK callback
 */
public interface ZaltarenMapsListener {

    /**
     * SOURCE retention: the annotation only serves compile-time and lint checks of int arguments
     * and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Errors {
        /**
         * Codes 0 to 2 are credential or connection errors. Codes 3 and 4 are theme errors.
         */
        int WRONG_CREDENTIALS = 0;
        int CONNECTION_ERROR = 1;
        int INVALID_CREDENTIALS = 2;
        int THEME_NOT_DEFINED = 3;
        int ERROR_LOADING_THEME = 4;
    }

    /**
     * Executed when authentication success and downloads for theme and cartography complete.
     */
    void onSuccess();

    /**
     * Executed when a credential error occurs: wrong, invalid or offline.
     * Executed when a theme error occurs. {@code THEME_NOT_DEFINED} or {@code ERROR_LOADING_THEME}.
     */
    void onError(@Errors int errorCode);
}
