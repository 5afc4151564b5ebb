// Stand-in for the host platform: names a database route; every route leads to the one embedded store.
package kd.bos.db;

public class DBRoute {
    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
