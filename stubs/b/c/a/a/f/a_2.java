// Stand-in for the Play Services location-settings client (under the names the code uses):
// holds the location API (c) that the client is built with.
package b.c.a.a.f;

public class a_2 {
    public static final b.c.a.a.c.k.a_2 c = new b.c.a.a.c.k.a_2();
}
