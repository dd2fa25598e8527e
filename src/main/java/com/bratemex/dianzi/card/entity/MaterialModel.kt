/*
 * Pairs a small mipmap icon with a large raw resource, and supplies two fixed catalogues, logos
 * and symbols. Each loader builds a fresh ArrayList on every call, so a caller can change its copy
 * without affecting later calls. Both catalogues hold twenty entries in numeric order. List
 * position p therefore maps to resources numbered p + 1.
 */
package com.bratemex.dianzi.card.entity

import com.bratemex.dianzi.card.R
import java.util.ArrayList

/**
 * smallIcon is a mipmap id for thumbnails and largeIcon a raw resource id; both are plain Int
 * resource ids.
 */
class MaterialModel(
    val smallIcon:Int,
    val largeIcon:Int
) {
    /**
     * Companion functions need no instance, so they are called as MaterialModel.loadLogo() or
     * MaterialModel.loadSymbol().
     */
    companion object{

        /**
         * Returns the twenty logo pairs; for example, index 0 is ic_logo_1 with logo_1 and index
         * 19 is ic_logo_20 with logo_20.
         */
        fun loadLogo():ArrayList<MaterialModel>{
            val list =  ArrayList<MaterialModel>()
            // Each entry uses the same number for its mipmap and raw resource. Adding a logo needs
            // both resources plus a line here.
            list.add(MaterialModel(R.mipmap.ic_logo_1, R.raw.logo_1))
            list.add(MaterialModel(R.mipmap.ic_logo_2, R.raw.logo_2))
            list.add(MaterialModel(R.mipmap.ic_logo_3, R.raw.logo_3))
            list.add(MaterialModel(R.mipmap.ic_logo_4, R.raw.logo_4))
            list.add(MaterialModel(R.mipmap.ic_logo_5, R.raw.logo_5))
            list.add(MaterialModel(R.mipmap.ic_logo_6, R.raw.logo_6))
            list.add(MaterialModel(R.mipmap.ic_logo_7, R.raw.logo_7))
            list.add(MaterialModel(R.mipmap.ic_logo_8, R.raw.logo_8))
            list.add(MaterialModel(R.mipmap.ic_logo_9, R.raw.logo_9))
            list.add(MaterialModel(R.mipmap.ic_logo_10, R.raw.logo_10))
            list.add(MaterialModel(R.mipmap.ic_logo_11, R.raw.logo_11))
            list.add(MaterialModel(R.mipmap.ic_logo_12, R.raw.logo_12))
            list.add(MaterialModel(R.mipmap.ic_logo_13, R.raw.logo_13))
            list.add(MaterialModel(R.mipmap.ic_logo_14, R.raw.logo_14))
            list.add(MaterialModel(R.mipmap.ic_logo_15, R.raw.logo_15))
            list.add(MaterialModel(R.mipmap.ic_logo_16, R.raw.logo_16))
            list.add(MaterialModel(R.mipmap.ic_logo_17, R.raw.logo_17))
            list.add(MaterialModel(R.mipmap.ic_logo_18, R.raw.logo_18))
            list.add(MaterialModel(R.mipmap.ic_logo_19, R.raw.logo_19))
            list.add(MaterialModel(R.mipmap.ic_logo_20, R.raw.logo_20))
          // Insertion order is kept; nothing sorts, filters or caches the list.
          return list

        }

        /**
         * Returns the twenty symbol pairs in the same numbered scheme as loadLogo. Index 4, for
         * example, is ic_symbol_5 with symbol_5.
         */
        fun loadSymbol():ArrayList<MaterialModel>{
            val list =  ArrayList<MaterialModel>()
            // Mipmap and raw numbers must stay matched, or a thumbnail will open the wrong large
            // image.
            list.add(MaterialModel(R.mipmap.ic_symbol_1, R.raw.symbol_1))
            list.add(MaterialModel(R.mipmap.ic_symbol_2, R.raw.symbol_2))
            list.add(MaterialModel(R.mipmap.ic_symbol_3, R.raw.symbol_3))
            list.add(MaterialModel(R.mipmap.ic_symbol_4, R.raw.symbol_4))
            list.add(MaterialModel(R.mipmap.ic_symbol_5, R.raw.symbol_5))
            list.add(MaterialModel(R.mipmap.ic_symbol_6, R.raw.symbol_6))
            list.add(MaterialModel(R.mipmap.ic_symbol_7, R.raw.symbol_7))
            list.add(MaterialModel(R.mipmap.ic_symbol_8, R.raw.symbol_8))
            list.add(MaterialModel(R.mipmap.ic_symbol_9, R.raw.symbol_9))
            list.add(MaterialModel(R.mipmap.ic_symbol_10, R.raw.symbol_10))
            list.add(MaterialModel(R.mipmap.ic_symbol_11, R.raw.symbol_11))
            list.add(MaterialModel(R.mipmap.ic_symbol_12, R.raw.symbol_12))
            list.add(MaterialModel(R.mipmap.ic_symbol_13, R.raw.symbol_13))
            list.add(MaterialModel(R.mipmap.ic_symbol_14, R.raw.symbol_14))
            list.add(MaterialModel(R.mipmap.ic_symbol_15, R.raw.symbol_15))
            list.add(MaterialModel(R.mipmap.ic_symbol_16, R.raw.symbol_16))
            list.add(MaterialModel(R.mipmap.ic_symbol_17, R.raw.symbol_17))
            list.add(MaterialModel(R.mipmap.ic_symbol_18, R.raw.symbol_18))
            list.add(MaterialModel(R.mipmap.ic_symbol_19, R.raw.symbol_19))
            list.add(MaterialModel(R.mipmap.ic_symbol_20, R.raw.symbol_20))
            // A new list is returned each call, so edits by one caller are not seen by the next.
            return list

        }
    }
}
