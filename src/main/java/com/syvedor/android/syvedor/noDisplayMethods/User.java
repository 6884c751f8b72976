/*
 * Plain holder for a user's profile fields and token. The constructor sets every field except
 * nick, which stays null until assigned directly.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

public class User {
    public String first;
    public String last;
    public String email;
    public String tel;
    public String city;
    public String token;
    public String nick;
    public String userId;

    public User(String first, String last, String email, String tel, String city, String token, String userId) { // nick убрал
        this.first = first;
        this.last = last;
        this.email = email;
        this.tel = tel;
        this.city = city;
        this.token = token;
        this.userId = userId;
    }



}
