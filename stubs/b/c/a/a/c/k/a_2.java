// Stand-in for the Play Services location-settings client (under the names the code uses):
// an API a client is built with; only its identity is used.
package b.c.a.a.c.k;

public class a_2 {
}
