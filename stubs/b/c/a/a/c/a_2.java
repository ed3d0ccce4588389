// Stand-in for the Play Services location-settings client (under the names the code uses):
// the result handed to a connection-failure listener. The stand-in never fails to connect.
package b.c.a.a.c;

public class a_2 {
}
