/*
 * Captures the generic type List<ProductIdBean?>? at runtime so Gson can deserialize it.
 */
package com.dalnotor.oversea.ldxy.offical

import com.google.gson.reflect.TypeToken
import com.dalnotor.overseasdk.http.bean.ProductIdBean

internal class ProductIdListTypeToken: TypeToken<List<ProductIdBean?>?>()
