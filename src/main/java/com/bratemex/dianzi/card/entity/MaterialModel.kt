package com.bratemex.dianzi.card.entity

import java.util.ArrayList

class MaterialModel(
    val smallIcon:Int,
    val largeIcon:Int
) {
    companion object{

        /**
         * Each call builds a new list of 20 pairs, so callers may change it without affecting
         * later calls. The order is fixed, and a position in the list always maps to the same
         * pair.
         */
        fun loadLogo():ArrayList<MaterialModel>{
            val list =  ArrayList<MaterialModel>()
            list.add(MaterialModel(2131558493, 2131689472))
            list.add(MaterialModel(2131558494, 2131689473))
            list.add(MaterialModel(2131558495, 2131689474))
            list.add(MaterialModel(2131558496, 2131689475))
            list.add(MaterialModel(2131558497, 2131689476))
            list.add(MaterialModel(2131558498, 2131689477))
            list.add(MaterialModel(2131558499, 2131689478))
            list.add(MaterialModel(2131558500, 2131689479))
            list.add(MaterialModel(2131558501, 2131689480))
            list.add(MaterialModel(2131558502, 2131689481))
            list.add(MaterialModel(2131558503, 2131689482))
            list.add(MaterialModel(2131558504, 2131689483))
            list.add(MaterialModel(2131558505, 2131689484))
            list.add(MaterialModel(2131558506, 2131689485))
            list.add(MaterialModel(2131558507, 2131689486))
            list.add(MaterialModel(2131558508, 2131689487))
            list.add(MaterialModel(2131558509, 2131689488))
            list.add(MaterialModel(2131558510, 2131689489))
            list.add(MaterialModel(2131558511, 2131689490))
            list.add(MaterialModel(2131558512, 2131689491))
          return list

        }

        /**
         * Same shape as loadLogo: a new list of 20 pairs per call in fixed order. Small and large
         * values move together, so edit or reorder a pair as a unit.
         */
        fun loadSymbol():ArrayList<MaterialModel>{
            val list =  ArrayList<MaterialModel>()
            list.add(MaterialModel(2131558560, 2131689492))
            list.add(MaterialModel(2131558561, 2131689493))
            list.add(MaterialModel(2131558562, 2131689494))
            list.add(MaterialModel(2131558563, 2131689495))
            list.add(MaterialModel(2131558564, 2131689496))
            list.add(MaterialModel(2131558565, 2131689497))
            list.add(MaterialModel(2131558566, 2131689498))
            list.add(MaterialModel(2131558567, 2131689499))
            list.add(MaterialModel(2131558568, 2131689500))
            list.add(MaterialModel(2131558569, 2131689501))
            list.add(MaterialModel(2131558570, 2131689502))
            list.add(MaterialModel(2131558571, 2131689503))
            list.add(MaterialModel(2131558572, 2131689504))
            list.add(MaterialModel(2131558573, 2131689505))
            list.add(MaterialModel(2131558574, 2131689506))
            list.add(MaterialModel(2131558575, 2131689507))
            list.add(MaterialModel(2131558576, 2131689508))
            list.add(MaterialModel(2131558577, 2131689509))
            list.add(MaterialModel(2131558578, 2131689510))
            list.add(MaterialModel(2131558579, 2131689511))
            return list

        }
    }
}
