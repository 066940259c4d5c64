// Stand-in for the push SDK's error type.
package re.notifica;

public class NotificareError extends Exception {

    public NotificareError(String message) {
        super(message);
    }
}
