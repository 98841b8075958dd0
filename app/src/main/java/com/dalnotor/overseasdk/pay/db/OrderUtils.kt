/*
 * saveProduct upserts on the unique order_id column, getProduct returns the newest row for one sku
 * and getProductList every row for several skus. Each call goes through db(), which opens the
 * database lazily on OverseaSdk.app and reuses its helper while that object stays the same. Rows
 * are ranked by the AUTOINCREMENT _id; a replace deletes the old row and inserts a new one, so a
 * re-saved order becomes the newest.
 */
package com.dalnotor.overseasdk.pay.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dalnotor.overseasdk.OverseaSdk
import com.dalnotor.overseasdk.http.bean.ProductBean

/**
 * Local table of pay orders, one row per order id, in a SQLite database of OverseaSdk.app.
 */
object OrderUtils {
    private const val DB_NAME = "com_dalnotor_overseasdk_order.db"
    private const val TABLE = "product_order"
    private const val COL_ID = "_id"
    private const val COL_ORDER_ID = "order_id"
    private const val COL_GAME_PRODUCT_ID = "game_product_id"
    private const val COL_SKU = "sku"
    private const val COL_PRICE = "price"
    private const val COL_CURRENCY = "price_currency_code"
    private const val COL_CONSUMED = "consumed"

    /**
     * Schema version 1; consumed is stored as 0 or 1 and read back as true for any non-zero value.
     */
    private class OrderDbHelper(val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE ($COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COL_ORDER_ID TEXT UNIQUE, " +
                        "$COL_GAME_PRODUCT_ID TEXT, $COL_SKU TEXT, $COL_PRICE TEXT, $COL_CURRENCY TEXT, " +
                        "$COL_CONSUMED INTEGER NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Null until the first db() call, and read or replaced only inside that synchronized method.
     */
    private var helper: OrderDbHelper? = null

    // A new helper is made when OverseaSdk.app has changed (e.g. a new test application).
    @Synchronized
    private fun db(): SQLiteDatabase {
        val app = OverseaSdk.app
        val current = helper
        // Identity comparison: a different Application object, even an equal one, gets a fresh
        // helper.
        if (current != null && current.context === app) return current.writableDatabase
        val created = OrderDbHelper(app)
        helper = created
        return created.writableDatabase
    }

    /**
     * Inserts the product, replacing any row with the same order id; the row then counts as the
     * latest saved.
     */
    fun saveProduct(productBean: ProductBean) {
        val values = ContentValues()
        values.put(COL_ORDER_ID, productBean.orderId)
        values.put(COL_GAME_PRODUCT_ID, productBean.gameProductId)
        values.put(COL_SKU, productBean.sku)
        values.put(COL_PRICE, productBean.price)
        values.put(COL_CURRENCY, productBean.priceCurrencyCode)
        values.put(COL_CONSUMED, if (productBean.isConsumed) 1 else 0)
        // Example: order A saved as _id 1, then order B with the same sku as _id 2; saving A again
        // deletes row 1 and inserts _id 3, so getProduct then returns A. SQLite treats NULLs as
        // distinct under UNIQUE, so orders without an id never replace each other.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The latest saved product for the sku, or null.
     */
    fun getProduct(sku: String?): ProductBean? {
        // A null sku returns null without opening the database.
        sku ?: return null
        db().query(TABLE, null, "$COL_SKU = ?", arrayOf(sku), null, null, "$COL_ID DESC", "1").use {
            return if (it.moveToFirst()) it.toProductBean() else null
        }
    }

    /**
     * Every saved product whose sku is in the list, oldest first.
     */
    fun getProductList(skus: List<String?>): List<ProductBean>? {
        val args = skus.filterNotNull()
        // An empty or all-null list returns an empty list without querying, since IN () is not
        // valid SQL; the result is never null.
        if (args.isEmpty()) return emptyList()
        // One placeholder per non-null sku, e.g. [a, null, b] gives IN (?,?) with args a and b.
        val placeholders = args.joinToString(",") { "?" }
        val list = ArrayList<ProductBean>()
        db().query(TABLE, null, "$COL_SKU IN ($placeholders)", args.toTypedArray(), null, null, "$COL_ID ASC").use {
            while (it.moveToNext()) {
                list.add(it.toProductBean())
            }
        }
        return list
    }

    /**
     * Works on a full-row cursor; getColumnIndexOrThrow throws if a column is missing.
     */
    private fun Cursor.toProductBean() = ProductBean(
        getString(getColumnIndexOrThrow(COL_GAME_PRODUCT_ID)),
        getString(getColumnIndexOrThrow(COL_SKU)),
        getString(getColumnIndexOrThrow(COL_ORDER_ID)),
        getString(getColumnIndexOrThrow(COL_PRICE)),
        getString(getColumnIndexOrThrow(COL_CURRENCY)),
        getInt(getColumnIndexOrThrow(COL_CONSUMED)) != 0
    )
}
