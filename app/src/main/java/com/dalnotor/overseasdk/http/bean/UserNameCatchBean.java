/*
 * Holds a list of usernames and a map of string pairs; the constructors and setters keep the
 * caller's references as given, with no copying or checks.
 */
package com.dalnotor.overseasdk.http.bean;

import java.util.List;
import java.util.Map;

public class UserNameCatchBean {
    private List<String> usernameInfo;
    private Map<String, String> userpwdInfo;

    public UserNameCatchBean(List<String> usernameInfo, Map<String, String> userpwdInfo) {
        this.usernameInfo = usernameInfo;
        this.userpwdInfo = userpwdInfo;
    }

    public List<String> getUsernameInfo() {
        return usernameInfo;
    }

    public void setUsernameInfo(List<String> usernameInfo) {
        this.usernameInfo = usernameInfo;
    }

    /**
     * Leaves usernameInfo null, so getUsernameInfo returns null until setUsernameInfo is called.
     */
    public UserNameCatchBean(Map<String, String> userpwdInfo) {
        this.userpwdInfo = userpwdInfo;
    }

    public Map<String, String> getUserpwdInfo() {
        return userpwdInfo;
    }

    public void setUserpwdInfo(Map<String, String> userpwdInfo) {
        this.userpwdInfo = userpwdInfo;
    }
}
