// Stand-in for the maker's positioning SDK: the error that its calls report (not a Throwable).
package es.zaltaren.sdk.error;

/**
 * An error reported through a callback. The code says what failed (401 wrong credentials, 402
 * licence expired, 30xx routes, 80xx positioning start); the domain says which part failed.
 */
public class Error {

    public enum Domain {
        COMMUNICATION,
        LOCATION,
        DIRECTIONS,
        NAVIGATION,
        REALTIME
    }

    private final int code;
    private final String message;
    private final Domain domain;

    public Error(int code, String message, Domain domain) {
        this.code = code;
        this.message = message != null ? message : "";
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", domain=" + domain + ", message='" + message + "'}";
    }
}
