/*
 * Keeps saved accounts and their passwords in one SharedPreferences entry. Every write loads the
 * whole bean, changes it and stores it again as JSON. Every read also goes through load, so
 * callers get new objects built from the stored text and never share state with the file. Index 0
 * of the name list is the account saved last, which is what getUser hands out.
 */
package com.dalnotor.overseasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotor.overseasdk.OverseaSdk;
import com.dalnotor.overseasdk.http.bean.UserNameCatchBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved login accounts, most recent first, stored as a UserNameCatchBean in Gson JSON.
 */
public class UserUtils {
    private static final String SP_NAME = "com_dalnotor_overseasdk_users";
    private static final String KEY_USERS = "users";

    public static class User {
        private final String account;
        private final String pwd;
        private int registerType;

        public User(String account, String pwd) {
            this.account = account;
            this.pwd = pwd;
        }

        public String getAccount() {
            return account;
        }

        public String getPwd() {
            return pwd;
        }

        public int getRegisterType() {
            return registerType;
        }
    }

    /**
     * Removes any earlier entry for the account before inserting at index 0, so an account appears
     * once and moves to the front: saving b onto [a, b] gives [b, a]. Its password entry is
     * replaced by the new one.
     */
    public static void saveUser(User user) {
        UserNameCatchBean bean = load();
        List<String> names = bean.getUsernameInfo();
        names.remove(user.getAccount());
        names.add(0, user.getAccount());
        bean.getUserpwdInfo().put(user.getAccount(), user.getPwd());
        prefs().edit().putString(KEY_USERS, new Gson().toJson(bean)).apply();
    }

    public static User getUser() {
        List<User> users = getAllUser();
        // Returns null when nothing has been saved yet.
        return users.isEmpty() ? null : users.get(0);
    }

    public static List<User> getAllUser() {
        UserNameCatchBean bean = load();
        List<User> users = new ArrayList<>();
        for (String name : bean.getUsernameInfo()) {
            // A name without an entry in the password map gets a null password.
            users.add(new User(name, bean.getUserpwdInfo().get(name)));
        }
        return users;
    }

    // Always returns a bean with a mutable, non-null list and map.
    private static UserNameCatchBean load() {
        String json = prefs().getString(KEY_USERS, null);
        UserNameCatchBean stored = json == null ? null : new Gson().fromJson(json, UserNameCatchBean.class);
        // Fresh ArrayList and HashMap copies give saveUser collections it can remove from, insert
        // into and put into, even when Gson left a field null.
        List<String> names = new ArrayList<>();
        Map<String, String> pwds = new HashMap<>();
        if (stored != null && stored.getUsernameInfo() != null) {
            names.addAll(stored.getUsernameInfo());
        }
        if (stored != null && stored.getUserpwdInfo() != null) {
            pwds.putAll(stored.getUserpwdInfo());
        }
        return new UserNameCatchBean(names, pwds);
    }

    private static SharedPreferences prefs() {
        return OverseaSdk.INSTANCE.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
