/*
 * Plain holder of one user_history row's five columns as strings.
 */
package app.iptv.core.model;

public class UserHistory {
    public String id, name, username, password, server;
}
