// Stand-in for the PermissionsDispatcher library (permissions.dispatcher), written for this app: a pending
// action waiting for a runtime permission.
package permissions.dispatcher;

public interface GrantableRequest {

    void proceed();

    void cancel();

    void grant();
}
