// Stand-in for the push SDK's result callback.
package re.notifica;

public interface NotificareCallback<T> {

    void onSuccess(T result);

    void onError(NotificareError error);
}
