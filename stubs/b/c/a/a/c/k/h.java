// Stand-in for the Play Services location-settings client (under the names the code uses):
// the result handed to a result callback.
package b.c.a.a.c.k;

public interface h {
}
