/*
 * Snake_case fields match the JSON keys Gson reads from the page and the server.
 */
package com.dalnotor.overseasdk.http.bean;

/** Maps the game's product id to the Google Play product id. */
public class ProductIdBean {
    public String game_product_id;
    public String google_product_id;
}
