// Stand-in for the Play Services location-settings client (under the names the code uses):
// the callback that receives the result of a request.
package b.c.a.a.c.k;

public interface i {
    void a(h result);
}
