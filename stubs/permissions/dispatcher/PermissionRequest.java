// Stand-in for PermissionsDispatcher's PermissionRequest (not served for the support library):
// what a rationale prompt calls to go on with the request or give it up.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
