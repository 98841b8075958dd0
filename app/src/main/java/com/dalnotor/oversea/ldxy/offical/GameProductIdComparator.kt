/*
 * Orders SkuChild items by their gameProductId read as an integer, so "9" sorts before "10",
 * unlike plain string order; the type argument must be SkuChild.
 */
package com.dalnotor.oversea.ldxy.offical

import com.dalnotor.overseasdk.http.bean.SkuChild

import java.util.Comparator

import kotlin.comparisons.compareValues

class GameProductIdComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        // A gameProductId that is null or not an integer makes parseInt throw, and a non-SkuChild
        // item fails the cast.
        return compareValues(
            Integer.parseInt((left as SkuChild).gameProductId),
            Integer.parseInt((right as SkuChild).gameProductId)
        )
    }

}
